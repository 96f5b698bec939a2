package chat;

public final class VersionInfo
{
    // Packed as major (top 8 bits), minor, point, then the build in the low 20 bits
    public static String format(long ver)
    {
        int major = (int)(ver >>> 56);
        int minor = (int)((ver >>> 48) & 0xff);
        int point = (int)((ver >>> 40) & 0xff);
        int build = (int)(ver & 0x0fffff);
        return major + "." + minor + "." + point + "." + build;
    }

    public static long getBuildNumber()
    {
        return BUILD_VERSION;
    }

    public static String getVersionString()
    {
        return format(BUILD_VERSION);
    }

    private static final long BUILD_VERSION = 504403159339237383L;
}
