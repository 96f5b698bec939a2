/*
 * Chat user entry that holds a room, optional images, a reputation and a rank, and exposes them as
 * named properties for display and sorting. updateStatusLevel turns the user's flags into a status
 * level that compareBy uses in its "name" and "name2" orders. Both compareBy modes assume the
 * other holder is also a RoomUser.
 */
package chat;

import java.awt.Image;

public class RoomUser extends ChatMessage implements PropertyHolder {

    public ViewableImage rating;
    public Badge badge;
    public Image smallImage;
    public int reputation = 0;
    public int rank = 0;

    /**
     * Sort level derived from the user's flags; -1 is sorted behind the others.
     */
    private int statusLevel;

    /**
     * "room" always answers with the boxed roomId. The image keys answer only when their field is
     * set; otherwise the key falls through to the superclass.
     */
    public Object getProperty(String s)
    {
        if ("room".equals(s)) {
            return new Integer(roomId);
        } else if (rating != null && "stars".equals(s)) {
            return rating.image;
        } else if (badge != null && "icon".equals(s)) {
            return badge.icon;
        } else if (smallImage != null && "sImage".equals(s)) {
            return smallImage;
        } else {
            return super.getProperty(s);
        }
    }

    /**
     * The first matching flag in this fixed order wins. A user with flags 52 and 24 gets 5, and
     * level 4 needs both flags 5 and 6. This must be called after the flags change, or the sort
     * uses a stale level.
     */
    public final void updateStatusLevel()
    {
        if (hasFlag(62)) {
            statusLevel = 6;
        } else if (hasFlag(52)) {
            statusLevel = 5;
        } else if (hasFlag(5) && hasFlag(6)) {
            statusLevel = 4;
        } else if (hasFlag(24)) {
            statusLevel = 3;
        } else if (hasFlag(59)) {
            statusLevel = 2;
        } else if (hasFlag(61)) {
            statusLevel = 1;
        } else if (hasFlag(119)) {
            statusLevel = -1;
        } else {
            statusLevel = 0;
        }
    }

    /**
     * "name" puts ranked users, meaning those with flag 41 and a non-zero rank, first, in
     * ascending rank. Unranked users follow, sorted by name without regard to case. Among unranked
     * users with different levels, level -1 goes last; any other difference is ignored. "rp"
     * orders by descending reputation. "name2" orders by descending level, then by name.
     */
    public final int compareBy(PropertyHolder propertyHolder, String s) {
        if ("name".equals(s)) {
            int level1 = 0;
            if (hasFlag(41) && rank != 0) level1 = rank;

            int level2 = 0;
            if (((RoomUser) propertyHolder).hasFlag(41) && ((RoomUser) propertyHolder).rank != 0) {
                level2 = ((RoomUser) propertyHolder).rank;
            }

            if (level1 == level2) {
                if ((level1 == 0) && (((RoomUser) propertyHolder).statusLevel != statusLevel)) {
                    // For example, a level of 3 against -1 gives -1 here, so this user sorts
                    // first.
                    if ((statusLevel == -1) || (((RoomUser) propertyHolder).statusLevel == -1)) {
                        if (((RoomUser) propertyHolder).statusLevel < statusLevel)
                            return -1;
                        return 1;
                    }

                }

                return name.toLowerCase().compareTo(((Account) propertyHolder).name.toLowerCase());
            }
            if (level1 == 0) return 1;
            if (level2 == 0) return -1;

            if (level1 < level2) return -1;
            return 1;
        }

        if ("rp".equals(s)) {
            // With 10 here and 30 for the other user, the result is 20, so this user sorts after.
            return ((RoomUser) propertyHolder).reputation - reputation;
        }

        if ("name2".equals(s)) {
            if (((RoomUser) propertyHolder).statusLevel == statusLevel) {
                return name.toLowerCase().compareTo(((Account) propertyHolder).name.toLowerCase());
            }
            // Here -1 still sorts after 0, which the general rule below would also give.
            if ((statusLevel == -1) && (((RoomUser) propertyHolder).statusLevel == 0)) return 1;
            if (((RoomUser) propertyHolder).statusLevel < statusLevel) return -1;
            return 1;
        }

        return super.compareBy(propertyHolder, s);
    }

    @Override
    public String getDisplayName() {
        // Formats localized string 73 with the user's name.
        return Localizer.format(Localizer.getString(73), new String[]{name});
    }

    public RoomUser(int i, String s) {
        super(i, s);
    }
}
