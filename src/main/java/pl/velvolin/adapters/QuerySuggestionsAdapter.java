/*
 * Binds SearchParam suggestions. The text and icon are painted in one configurable color, and the
 * param's label is shown as a subtitle when present. Filtering returns each param's displayValue,
 * and a chosen result is turned into plain text by stripping its HTML.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.data.SearchParam;

public class QuerySuggestionsAdapter extends SuggestionsAdapter<SearchParam> {

    /**
     * Opaque white (Color.WHITE, 0xFFFFFFFF), so icons and text render white until
     * setMainTextColor is called.
     */
    int mainTextColor = Color.WHITE;
    int subTextColor = Color.WHITE;

    public QuerySuggestionsAdapter(Context context, List<SearchParam> searchParams){
        super(context, searchParams);
    }

    /**
     * Affects only rows bound after this call; nothing is refreshed here.
     */
    public void setMainTextColor(int color) {
        mainTextColor = color;
    }

    @Override
    protected void handleSuggestView(SuggestionsAdapter.ViewHolder holder, SearchParam searchParam) {
        holder.text.setTextColor(mainTextColor);

        if (searchParam.icon != null) {
            holder.image.setImageResource(searchParam.icon);
        }
        else {
            // Recycled holders keep their old icon, so a param without an icon must clear it
            // explicitly.
            holder.image.setImageDrawable(null);
        }
        // SRC_ATOP tints only the icon's opaque pixels, so it takes on the same color as the main
        // text.
        holder.image.setColorFilter(mainTextColor, PorterDuff.Mode.SRC_ATOP);

        holder.text.setText(searchParam.value);

        // A null or empty label hides the subtitle, and any other label is shown.
        if (TextUtils.isEmpty(searchParam.label)) {
            holder.subText.setVisibility(View.GONE);
        }
        else {
            holder.subText.setText(searchParam.label);
            holder.subText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<String> performFiltering(List<SearchParam> searchParams) {
        List<String> strings = new ArrayList<String>();
        // The list is not narrowed by any query text: every param's displayValue is returned, in
        // order.
        for (SearchParam param : searchParams){
            strings.add(param.displayValue);
        }
        return strings;
    }

    @Override
    protected String convertResultToString(Object resultValue) {
        // displayValue may hold HTML markup; Html.fromHtml drops the tags, so only the visible
        // text goes into the field.
        return Html.fromHtml(((SearchParam)resultValue).displayValue).toString();
    }
}
