package android.support.v4.widget;

/** Stand-in for support-library ViewDragHelper (not served as a jar): the androidx stand-in under its old name, for TaskRunner case 15. */
public class ViewDragHelper extends androidx.customview.widget.ViewDragHelper
{
}
