/*
 * Icon view kept square: onMeasure passes the width spec as the height spec too, so the height
 * follows the width.
 */
package group15;

import android.content.Context;

import com.selmero.reader.ui.widget.IconView;

public class SquareIconView extends IconView{
    public SquareIconView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
