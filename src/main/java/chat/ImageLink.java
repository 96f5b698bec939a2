package chat;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * Displays an image and posts its link as an action event
 * when clicked.
 */

public class ImageLink extends Canvas implements ImageObserver {
    /** The image bound to this display component. */
    protected Image image = null;

    /** The link posted when clicked. */
    private URL link;

    /** Offscreen buffer to eliminate flicker. */
    private Image buffer;
    /**
     * Created together with buffer and reused for every frame.
     */
    private Graphics bufferGraphics;

    private Image source;

    /** The cropped version of the source image. */
    private Image croppedImage;

    /** The parent {@link java.awt.Component component} location. */
    private Point parentLocation = new Point(0, 0);

    /** The parent {@link java.awt.Component component} size. */
    private Dimension parentSize = new Dimension();

    /**
     * Set by setSource and cleared by the next update, which is the only point where the crop is
     * recomputed.
     */
    private boolean sourceChanged = false;

    /**
     * Shared repaint thread which every instance registers with.
     */
    private static RepaintThread repaintThread = new RepaintThread();

    /**
     * Set the source image to be cropped.
     * @param source image to crop
     */
    public final void setSource(Image source) {
        this.source = source;
        sourceChanged = true;
    }

    /**
     * Sets the image displayed by this component and repaints it.
     * @param image the image displayed on this label
     */
    public final void setImage(Image image) {
        this.image = image;

        if (image != null) {
            // While loading, the reported size is negative and fitSize ignores it; imageUpdate
            // resizes once the size is known.
            fitSize(image.getWidth(this), image.getHeight(this));
        }

        repaint();
    }

    /**
     * Set the link.
     * @param link where to jump if this label is pushed
     */
    public final void setLink(URL link) {
        this.link = link;
    }

    /**
     * Retrieve the associated link.
     * @return the URL link assigned to this ImageLink
     */
    public final URL getLink() {
        return link;
    }

    /**
     * Catch mouse events and respond.
     */
    public boolean mouseUp(Event event, int x, int y) {
        if (inside(x, y)) {
            // The link may be null. Returning true consumes the release.
            postEvent(new Event(this, Event.ACTION_EVENT, link));
        }

        return true;
    }

    /**
     *  Resize the component and invalidate its ancestors up to the
     *  enclosing window, then validate the topmost one reached.
     */
    public final void fitSize(int width, int height) {
        Component component = this;

        Dimension size;

        // Resizes only on a real change to positive dimensions.
        if (((size = size()).height != height ||
            size.width != width) && width > 0 && height > 0) {
            resize(width, height);

            Component container = this;

            // The test is on the previously visited component, so the window itself is invalidated
            // before the loop stops. Without a window, the walk ends at the root.
            while (container != null && !(component instanceof Window)) {
                container.invalidate();
                component = container;
                container = container.getParent();
            }

            component.validate();
        }
    }

    /**
     * Override the {@link java.awt.image.ImageObserver imageUpdate} method
     * of ImageObserver interface.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
        // Resizes as soon as both dimensions are known, before loading finishes.
        if ((flags & WIDTH) != 0 && (flags & HEIGHT) != 0) {
            fitSize(image.getWidth(null), image.getHeight(null));
        }

        // Returning false after the final resize and repaint stops further notifications.
        if ((flags & ALLBITS) != 0) {
            fitSize(image.getWidth(null), image.getHeight(null));
            repaint();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Paint the cropped background and the image.
     */
    public void paint(Graphics g) {
        if (croppedImage != null) {
            g.drawImage(croppedImage, 0, 0, this);
        }

        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
    }

    /**
     * The update operation paints into an offscreen buffer
     * to eliminate flicker, then copies the buffer to the screen.
     *
     * @param g graphics context
     */
    public void update(Graphics g) {
        if (buffer == null || buffer.getWidth(null) != size().width || buffer.getHeight(null) != size().height + 4) {
            // Allocated at the first update and again after a resize, with 4 extra rows. It is
            // not cleared between frames.
            buffer = createImage(size().width, size().height + 4);
            bufferGraphics = buffer.getGraphics();
        }

        if (source != null) {
            if (sourceChanged) {
                sourceChanged = false;

                Component parent;

                if ((parent = getParent()) != null) {
                    // The crop is redone when the parent's size or its location differs from the
                    // cached values.
                    if (!parentSize.equals(parent.size()) ||
                        !parentLocation.equals(parent.location())) {
                        // cache these
                        parentSize = parent.size();
                        parentLocation = parent.location();

                        int locX = parent.location().x;
                        int locY = parent.location().y;

                        // crop the image according to the current position and parent size
                        CropImageFilter filter = new CropImageFilter(location().x + locX, location().y + locY, size().width - 1, parent.size().height);
                        croppedImage = createImage(new FilteredImageSource(source.getSource(), filter));
                    }
                }
            }
        }

        paint(bufferGraphics);
        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Construct a new image label.
     */
    public ImageLink() {
        // Locks the shared list so this registration does not interleave with other access to it.
        synchronized (repaintThread.components) {
            repaintThread.components.addElement(this);
        }
    }
}
