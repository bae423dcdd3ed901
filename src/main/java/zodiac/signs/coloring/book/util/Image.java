/*
 * Serializable record of one image: its width, height and source string.
 */
package zodiac.signs.coloring.book.util;

import java.io.Serializable;

public class Image implements Serializable {
    public int height;
    public int width;
    public String source;
}
