/*
 * Serializable record of a name, description, image URL and package name.
 */
package zodiac.signs.coloring.book.util;

import java.io.Serializable;

public class Patch implements Serializable {
    public String name;
    public String descript;
    public String imageUrl;
    public String packageName;
}
