/*
 * Holds a four-part release number (major, minor, bugfix, beta), built from numbers or parsed from
 * dot-separated text. Versions are compared field by field in that priority order. A nonzero beta
 * marks a beta build, and equals and hashCode agree on all four fields.
 */
package garrara.app;

public class Version
{
    public int major = 1;
    public int minor = 0;
    public int bugfix = 0;
    public int beta = 0;
    
    public Version (int major, int minor, int bugfix, int beta)
    {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
        this.beta = beta;
    }
    
    public Version (String string)
    {
        try
        {
            int i = string.indexOf('.');
            if (i == -1)
            {
                major = Integer.parseInt(string);
                return;
            }
            major = Integer.parseInt(string.substring(0, i));
            int j = string.indexOf('.', i+1);
            if (j == -1)
            {
                minor = Integer.parseInt(string.substring(i+1));
                return;
            }
            minor = Integer.parseInt(string.substring(i+1, j));
            int k = string.indexOf('.', j+1);
            if (k == -1)
            {
                bugfix = Integer.parseInt(string.substring(j+1));
                return;
            }
            bugfix = Integer.parseInt(string.substring(j+1, k));
            beta = Integer.parseInt(string.substring(k+1));
        }
        catch (Exception e)
        {
        }
    }
    
    // "more recent" means a later release version.
    public boolean moreRecentThan (Version rhs)
    {
        return (major > rhs.major || (major == rhs.major && (
           minor > rhs.minor || (minor == rhs.minor && (
           bugfix > rhs.bugfix || (bugfix == rhs.bugfix && (
           beta > rhs.beta)))))));
    }
    
    public boolean atLeast (Version rhs)
    {
        // Same chain as moreRecentThan, but the last test is >=, so equal versions give true.
        return (major > rhs.major || (major == rhs.major && (
           minor > rhs.minor || (minor == rhs.minor && (
           bugfix > rhs.bugfix || (bugfix == rhs.bugfix && (
           beta >= rhs.beta)))))));
    }
    
    public boolean isBeta ()
    {
        return beta != 0;
    }
    
    public String toString ()
    {
        String s = major + "." + minor + '.' + bugfix;
        if (isBeta())
            s += "." + beta;
        return s;
    }

    public boolean equals(Object o) 
    {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;

        final Version version = (Version) o;

        if (bugfix != version.bugfix) return false;
        if (major != version.major) return false;
        if (minor != version.minor) return false;
        if (beta != version.beta) return false;

        return true;
    }

    public int hashCode() 
    {
        int result;
        result = major;
        // Combines the fields with a multiplier of 29, using the same fields that equals compares.
        result = 29 * result + minor;
        result = 29 * result + bugfix;
        result = 29 * result + beta;
        return result;
    }
}
