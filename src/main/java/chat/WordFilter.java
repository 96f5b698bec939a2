/*
 * Account whose name is a word to filter out of text. censor finds each case-insensitive
 * whole-word occurrence and replaces it with replacement, adjusted to the match's capitals, or
 * with asterisks of the same length when there is no replacement. censorCounted does the same
 * while counting each occurrence found and stops once the count reaches a limit.
 */
package chat;

public class WordFilter extends Account {
    public String replacement;
    public int color;

    /**
     * Positions outside the string and any non-letter count as boundaries. So "heck" matches in
     * "heck!" but not in "hecks".
     */
    private static boolean isWordBoundary(String s, int i)
    {
        if (i < 0 || i >= s.length()) return true;
        char c = s.charAt(i);
        if (Character.isLetter(c)) return false;
        return true;
    }

    public final String censor(String originalString)
    {
        String currentPattern = name.toLowerCase();
        String currentString = new String(originalString);

        int start = 0;
        int index = 0;
        do {
            // The search runs on a lowercased copy, so the pattern matches whatever the case.
            index = currentString.toLowerCase().indexOf(currentPattern, start);
            if (index != -1) {
                int patternLen = currentPattern.length();
                // A match inside a longer word is skipped, and the search resumes after it.
                if (!isWordBoundary(currentString, index - 1) ||
                        !isWordBoundary(currentString, index + patternLen)) {
                    start = index + patternLen;
                    continue;
                }

                String replaceString;
                if (replacement != null && replacement.length() != 0) {
                    String origString = currentString.substring(index, index + patternLen);
                    // A match in lowercase or a lone capital takes replacement as given. If every
                    // letter after the first is a capital, the replacement goes all upper case;
                    // otherwise only its first letter is raised. With replacement "gosh", "HECK"
                    // becomes "GOSH" and "Heck" becomes "Gosh".
                    if (Character.isUpperCase(origString.charAt(0))) {
                        if (origString.length() == 1) {
                            replaceString = replacement;
                        } else {
                            boolean allCaps = false;
                            int i = 1;
                            while (((allCaps = Character.isUpperCase(origString.charAt(i++))) && i < origString.length()));

                            if (allCaps) {
                                replaceString = replacement.toUpperCase();
                            } else {
                                replaceString = new StringBuffer().append(Character.toUpperCase(replacement.charAt(0))).append(replacement.substring(1, replacement.length())).toString();
                            }
                        }
                    } else {
                        replaceString = replacement;
                    }
                } else {
                    // As many asterisks as the pattern has characters; a pattern longer than this
                    // literal makes substring throw.
                    replaceString = "***********************************************************".substring(0, currentPattern.length());
                }

                currentString = new StringBuffer().append(currentString.substring(0, index)).append(replaceString).append(currentString.substring(index + patternLen)).toString();
                // The search resumes after the inserted text, so a replacement that contains the
                // pattern is not matched again.
                start = index + replaceString.length();
                continue;
            }

            break;
        } while (true);

        return currentString;
    }

    /**
     *
     * @param originalString - input String
     * @param retryLimit - stop once the count of processed matches reaches this limit
     * @param tryCount - initial count
     * @return a 2x2 array whose first row holds the output string and the final count.
     */
    public final String[][] censorCounted(String originalString, int retryLimit, int tryCount)
    {
        String currentPattern = name.toLowerCase();
        String currentString = new String(originalString);

        int start = 0;
        int index = 0;
        do {
            index = currentString.toLowerCase().indexOf(currentPattern, start);
            if (index != -1) {
                int patternLen = currentPattern.length();
                if (!isWordBoundary(currentString, index - 1) ||
                        !isWordBoundary(currentString, index + patternLen)) {
                    start = index + patternLen;
                    // Matches skipped inside words also count toward the limit.
                    tryCount++;
                    continue;
                }

                String replaceString;
                if (replacement != null && replacement.length() != 0) {
                    String origString = currentString.substring(index, index + patternLen);
                    // The case handling is the same as in censor.
                    if (Character.isUpperCase(origString.charAt(0))) {
                        if (origString.length() == 1) {
                            replaceString = replacement;
                        } else {
                            boolean allCaps = false;
                            int i = 1;
                            while (((allCaps = Character.isUpperCase(origString.charAt(i++))) && i < origString.length()));

                            if (allCaps) {
                                replaceString = replacement.toUpperCase();
                            } else {
                                replaceString = new StringBuffer().append(Character.toUpperCase(replacement.charAt(0))).append(replacement.substring(1, replacement.length())).toString();
                            }
                        }
                    } else {
                        replaceString = replacement;
                    }
                } else {
                    replaceString = "***********************************************************".substring(0, currentPattern.length());
                }

                currentString = new StringBuffer().append(currentString.substring(0, index)).append(replaceString).append(currentString.substring(index + patternLen)).toString();
                start = index + replaceString.length();
                tryCount++;
                continue;
            }

            break;
        } while (index != -1 && tryCount < retryLimit);

        // Only the first row is filled, and the second stays null.
        String[][] result = new String[2][2];
        result[0][0] = currentString;
        result[0][1] = String.valueOf(tryCount);
        return result;
    }

    public WordFilter(int i, String s) {
        super(i, s);
    }
}
