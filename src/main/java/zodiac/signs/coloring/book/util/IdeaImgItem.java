/*
 * Data holder carrying a single image reference string, idea_image.
 */
package zodiac.signs.coloring.book.util;

public class IdeaImgItem {
    public String idea_image;
}
