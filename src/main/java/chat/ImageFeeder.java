package chat;

import java.awt.image.ImageConsumer;

// Thread that feeds the pixels of an image source to an ImageConsumer.
//
final class ImageFeeder extends Thread
{
    ImageConsumer consumer;

    volatile boolean running;

    ImageFeeder next;

    private ImageProducerBase source;

    ImageFeeder(ImageConsumer consumer,
                ImageFeeder nextFeeder,
                ImageProducerBase source)
    {
        super("Synimg");
        this.consumer = consumer;
        next = nextFeeder;
        this.source = source;
        running = true;
        // A daemon thread does not keep the JVM alive.
        setDaemon(true);
    }

    public final void run()
    {
        int width;
        int height;
        int hints;
        ImageConsumer imageConsumer = consumer;
        width = source.width;
        height = source.height;
        // A static source also adds SINGLEFRAME.
        hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS;
        if (source.isStatic())
            hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                    | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME;
        imageConsumer.setHints(hints);
        imageConsumer.setDimensions(width, height);
        imageConsumer.setProperties(null);
        imageConsumer.setColorModel(ImageProducerBase.defaultModel);
        // If stopped before this point, no pixels are sent and imageComplete is never called.
        if (running) {
            int scanLine[] = new int[width];

            while (true) {
                // Pixels go one row at a time; a stop in mid-frame still ends with imageComplete.
                for (int i = 0; i < height && running; ++i) {
                    source.fillRow(i, scanLine);
                    imageConsumer.setPixels(0, i, width, 1,
                                            ImageProducerBase.defaultModel,
                                            scanLine,
                                            0,
                                            width);
                }

                // STATICIMAGEDONE ends the feed. With SINGLEFRAMEDONE, frames keep coming until
                // running is cleared.
                imageConsumer.imageComplete(source.isStatic() ? ImageConsumer.STATICIMAGEDONE
                                                              : ImageConsumer.SINGLEFRAMEDONE);
                if (source.isStatic() || !running) {
                    break;
                }
            }
        }
        // A feed that ended by itself leaves the list, so the next startProduction starts anew.
        synchronized (source) {
            if (running)
                source.removeConsumer(imageConsumer);
        }
    } /* run */
}
