package zodiac.signs.coloring.book.home;

/**
 * Contract a host screen implements to report its selected colour and accept checked, selection
 * and progress updates.
 */
public interface IEdit
{
	int getSelectedColor();
	void setChecked(boolean checked);
	void setSelection(int position);
	void setProgress(int progress);
	void setSelectedColor(int color);
}
