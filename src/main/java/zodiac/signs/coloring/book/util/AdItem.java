/*
 * Empty TemplateItem subtype that TemplateGroup.copy inserts as an ad slot.
 */
package zodiac.signs.coloring.book.util;

public class AdItem extends TemplateItem {
}
