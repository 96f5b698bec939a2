/*
 * Looks up localized strings by numeric id and fills %-placeholders in them. The table sits in a
 * static field that the StringTable constructor sets, so every getString call uses the most
 * recently constructed table, and before one exists getString returns "X".
 */
package chat;

public final class Localizer {
    private static StringTable bundle;

    public static String getString(int id)
    {
        if (bundle == null)
            return "X";
        String msg;
        // Only the low 16 bits of the id are used, so 65541 finds the same entry as 5; a missing
        // entry also gives "X".
        if ((msg = bundle.getString(id & 0xffff)) == null)
            return new String("X");
        else
            return msg;
    }

    public Localizer(StringTable bundle)
    {
        this.bundle = bundle;
    }

    /**
     * %1 to %9 take params[0..8], and %% gives one %. A missing or null parameter inserts nothing;
     * another character after %, a trailing % or null params returns null. "Hi %1, 100%%" with
     * {"x"} gives "Hi x, 100%".
     */
    public static String format(String format, String[] params)
    {
        try {
            int paramCount = params.length;

            int i = 0;
            int j = 0;
            if ((i = format.indexOf('%')) == -1)
                return format;
            String res = new String("");
            do {
                res = res.concat(format.substring(j, i));
                switch(format.charAt(i + 1)) {
                case '%':
                    res = res.concat("%");
                    i++;
                    break;
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    int index = format.charAt(i + 1) - '1';
                    if (index < paramCount && params[index] != null)
                        res = res.concat(params[index]);
                    i++;
                    break;
                default:
                    System.out.println("I don't know what to do with " + format);
                    return null;
                }
                j = i + 1;
            } while ((i = format.indexOf('%', j)) != -1 && i < format.length());

            return res.concat(format.substring(j));
        } catch(Exception e) {
            System.err.println("format = " + format);
            e.printStackTrace();
            return null;
        }
    }

    public Localizer()
    {
    }
}
