package zodiac.signs.coloring.book.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * Radio button of the filter screen's line-style group.
 */
public class FilterRadioButton extends AppCompatRadioButton
{
    public FilterRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
