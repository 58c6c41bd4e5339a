package com.dorviza.webcenter.src.util;

import java.util.function.Function;

public class NameGenerator
{

    public static final int copyright = 0x00A9; //code point of the copyright sign

    public static final String copyrightUni = "\\00A9";

    public static final String deleteSeparator = new Character((char) copyright).toString();

    /**
     * Increments the trailing run of digits, or appends "0" when there is none. "abc9" gives
     * "abc10", "a007" gives "a8", "x" gives "x0", and "" stays "". A digit run too large for an
     * int throws NumberFormatException.
     */
    private static String buildNextName(String inName)
    {

        if (inName.length() == 0)
        {
            return new String("");
        }
        StringBuffer indexBuf = new StringBuffer();
        StringBuffer outName = new StringBuffer(inName);

        int index = 0;
        int position = outName.length() - 1;
        char test = outName.charAt(position);
        Character testchar = new Character(test);

        if (Character.isDigit(test))
        {
            while (Character.isDigit(test))
            {
                indexBuf.insert(0, test);
                if (--position < 0)
                {
                    break;
                }
                test = outName.charAt(position);
                testchar = new Character(test);
            }
            Integer newIndex = new Integer(indexBuf.toString());
            index = newIndex.intValue() + 1;
            outName.replace(position + 1, inName.length(), new Integer(index).toString());
        }
        else
        {
            // no index at end yet
            outName.append(new Integer(index).toString());
        }

        return outName.toString();
    }

    /**
     * build next deleted name
     *
     * @param value
     * @param appendOnly indicates if separator is non-existent, so the number must be appended
     * unconditionally
     * @return next deleted name
     */
    public static String buildNextDeletedName(String value, boolean appendOnly)
    {
        String result = "";

        if (value.length() == 0)
        {
            return result;
        }

        // get last occurrence delete separator
        // build new deleted name based on value of last occurrence
        boolean separatorFound = true;
        int position = value.lastIndexOf(deleteSeparator);

        if (appendOnly)
        {
            //deleteSeparator has disappeared, add the number unconditionally as suffix
            position = value.length();
            separatorFound = false;
        }

        if (position == -1)
        {
            //delete separator non-existent
            position = value.length();
            separatorFound = false;
        }

        String base = value.substring(0, position);
        String oldDeletedNumber = "0";
        if (separatorFound)
        {
            oldDeletedNumber = value.substring(position + deleteSeparator.length(), value.length());
        }

        String newDeletedNumber = buildNextName(oldDeletedNumber);

        // construct new deleted name
        result = base + deleteSeparator + newDeletedNumber;
        return result;
    }

    /**
     * The next deleted name of name: the deleted name after the highest one that maxDeletedName
     * finds for the undeleted base name (null when there is none yet).
     */
    public static String calculateNextDeletedName(String name, Function<String, String> maxDeletedName, boolean appendOnly)
    {
        String base = getUndeletedName(name);
        String highest = maxDeletedName.apply(base);
        return buildNextDeletedName(highest == null ? base : highest, appendOnly);
    }

    /**
     * get undeleted varaint if name is 'deleted name'
     *
     * @param name name to check on deleted names numbers
     * @return undeletedname
     */
    public static String getUndeletedName(String name)
    {
        // find last separator
        final int index = name.lastIndexOf(deleteSeparator);
        if (index > 0)
        {
            // check how much numbers after separator
            String lastPart = name.substring(index + 1);
            try
            {
                Integer.parseInt(lastPart);
                // still possible to have subsets falling here in...
                return getUndeletedName(name.substring(0, index));
            }
            catch (NumberFormatException e)
            {
                // part after separator is not only a number, safe to stop here
                return name;
            }
        }
        else
        {
            return name;
        }
    }
}
