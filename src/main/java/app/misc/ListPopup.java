/*
 * Shows a rounded, elevated list of strings as a focusable popup at a screen point and reports
 * which item was tapped. Sizes are stored in dp and converted when show runs. Each show builds a
 * fresh ListView and PopupWindow and stores the window in popup, which the click handler dismisses
 * before calling the select listener.
 */
package app.misc;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListPopup {
    private final Context context;
    private final String[] items;
    /**
     * Null until the first show, and replaced on every later show.
     */
    private PopupWindow popup;
    private ItemSelectListener selectListener;
    public interface ItemSelectListener {
        void onItemSelected(int position, String text);
    }
    private DismissListener dismissListener;
    public interface DismissListener {
        void onDismiss();
    }
    /**
     * The fields from here to paddingV are in dp, except textSize, which is in sp; all are
     * converted at show time, and the three colors are ARGB.
     */
    private int popupWidth = 120;
    private int cornerRadius = 8;
    private int edgeMargin = 12;
    private int elevation = 8;
    private int textSize = 15;
    private int paddingH = 16;
    private int paddingV = 12;
    private int textColor = 0xFF333333;
    private int backgroundColor = 0xFFFFFFFF;
    private int dividerColor = 0xFFE0E0E0;
    public ListPopup(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }
    /**
     * Truncates toward zero: 12dp at density 2.625 is 31.5 and becomes 31.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
    private void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
    private void onItemClicked(AdapterView<?> parent, View v, int pos, long id) {
        popup.dismiss();
        if (selectListener != null) {
            // pos indexes items directly, because the adapter was built from the same array.
            selectListener.onItemSelected(pos, items[pos]);
        }
    }
    public ListPopup setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }
    public ListPopup setSelectListener(ItemSelectListener listener) {
        this.selectListener = listener;
        return this;
    }
    public void show(View anchor, int x, int y) {
        ListView listView = new ListView(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_list_item_1,
                items
        ) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tv.setPadding(
                        dpToPx(paddingH),
                        dpToPx(paddingV),
                        dpToPx(paddingH),
                        dpToPx(paddingV)
                );
                tv.setTextColor(textColor);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(dividerColor));
        listView.setDividerHeight(1);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dpToPx(cornerRadius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radiusPx = dpToPx(cornerRadius);
            // Clips the list's drawing to a rounded rect with the same radius as the background,
            // so rows and their highlights stay inside the corners; this is only applied from
            // Lollipop on.
            listView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
                }
            });
            listView.setClipToOutline(true);
        }
        int widthPx = dpToPx(popupWidth);
        // The final true makes the window focusable; together with setOutsideTouchable and the
        // background drawable, a touch outside closes it and reaches the dismiss listener.
        popup = new PopupWindow(listView, widthPx, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(background);
        popup.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(dpToPx(elevation));
        }
        popup.setOnDismissListener(this::notifyDismiss);
        listView.setOnItemClickListener(this::onItemClicked);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int pixEdge = dpToPx(edgeMargin);
        // On the right half of the screen the popup opens to the left of the point
        boolean alignRight = x > screenWidth / 2;
        if (alignRight) {
            x -= widthPx;
        }
        // Example on a screen 1080px wide at density 3: width 360 and margin 36. x=900 becomes
        // 540, x=1000 becomes 640 (ending at 1000, inside the 1044 limit), and x=10 becomes 36.
        if (x < pixEdge) {
            x = pixEdge;
        }
        // Runs after the left clamp, so if the popup is wider than the screen minus both margins,
        // the right edge wins.
        if (x + widthPx > screenWidth - pixEdge) {
            x = screenWidth - widthPx - pixEdge;
        }
        if (y < pixEdge) {
            y = pixEdge;
        }
        // With NO_GRAVITY the coordinates are absolute window pixels; anchor only supplies the
        // window token.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
