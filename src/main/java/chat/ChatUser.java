package chat;

public final class ChatUser extends Room implements PropertyHolder {
	public boolean arrowEnabled = false;
	public boolean active = true;

	/**
	 * Handles "users", "lock", "arrow" and "temporary"; other keys go to the superclass. "lock"
	 * gives the lock icon or "*" only when a password exists and is empty. "temporary" gives
	 * labels[2] or "T" only when flag 58 is set.
	 */
	public final Object getProperty(String key) {
		if ("users".equals(key))
			return new Integer(userCount);
		else if ("lock".equals(key)) {
			if (password != null && password.isEmpty()) {
				if (AppContext.lockIcon != null)
					return AppContext.lockIcon;
				else
					return "*";
			} else
				return null;
		} else if ("arrow".equals(key)) {
			if (arrowEnabled) {
				if (AppContext.arrowIcon != null)
					return AppContext.arrowIcon;
				else
					return null;
			} else
				return null;
		} else if ("temporary".equals(key)) {
			if (hasFlag(58)) {
				if (AppContext.labels[2] != null)
					return AppContext.labels[2];
				else
					return "T";
			} else
				return null;
		} else
			return super.getProperty(key);
	}

	public final String getDisplayName() {
		String res;
		if (arrowEnabled)
			res =
				Localizer.format(
					Localizer.getString(467),
					new String[] { name });
		else
			res = Localizer.format(Localizer.getString(0), new String[] { name });
		// Append title, if there is any.
		if (title != null)
			res =
				res.substring(0, res.length() - 1) + ": " + title;
		return res;
	}

	/**
	 * Entries with flag 50 sort first for "users" and "name". Within a group, "users" sorts by
	 * userCount descending and "name" ignores case. p must be an Account or the cast throws.
	 */
	public final int compareBy(PropertyHolder p, String key) {
		int t1 = 0, t2 = 0;
		if (hasFlag(50))
			t1 = -1;
		if (((Account) p).hasFlag(50))
			t2 = -1;
		if ("users".equals(key) && p instanceof Room) {
			if (t1 == t2)
				return ((Room) p).userCount - userCount;
			else if (t1 < t2)
				return -1;
			else
				return 1;
		} else if ("name".equals(key)) {
			if (t1 == t2)
				return name.toLowerCase().compareTo(
					((Account) p).name.toLowerCase());
			else if (t1 < t2)
				return -1;
			else
				return 1;
		} else
			return super.compareBy(p, key);
	}

	public ChatUser(int id, String name) {
		super(id, name);
	}
}
