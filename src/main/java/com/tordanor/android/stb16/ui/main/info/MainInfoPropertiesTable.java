/*
 * Vertical table view that shows each name/value pair it receives as one horizontal row of two
 * text cells. The base class loads the properties and passes them to setProperties.
 */
package com.tordanor.android.stb16.ui.main.info;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb16.R;

import java.util.List;

/**
 * The account / device properties table of the stb16 info screens: the loading of the properties is the mobile
 * table's ({@code loadAccountProperties}, {@code loadDeviceProperties}, {@code loadDeviceOption}); here each
 * property is shown as a row "name  value".
 */
public class MainInfoPropertiesTable extends com.tordanor.android.mobile.ui.main.info.MainInfoPropertiesTable {

    public MainInfoPropertiesTable(Context context) {
        super(context);
        // Every constructor sets vertical orientation so the rows added by setProperties stack
        // downward.
        setOrientation(VERTICAL);
    }

    public MainInfoPropertiesTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MainInfoPropertiesTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    public void setProperties(List<Pair<String, String>> properties) {
        // Old rows are removed first, so a repeat call replaces the table instead of appending to
        // it.
        clearProperties();
        for (Pair<String, String> property : properties) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.addView(createCell(property.first, 1));
            // Weights 1 and 2 with zero width split the row: the name gets a third of the width
            // and the value two thirds.
            row.addView(createCell(property.second, 2));
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView createCell(String text, float weight) {
        TextView cell = new TextView(getContext());
        // A null name or value shows as an empty cell.
        cell.setText(text != null ? text : "");
        cell.setTextColor(getResources().getColor(R.color.stb16_font_color));
        // getDimension returns pixels, so the size is set in px units to avoid scaling it twice.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stb16_text_size_medium));
        cell.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return cell;
    }
}
