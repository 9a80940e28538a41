// Stand-in for android-styled-dialogs' BaseDialogFragment (that library is served by no registry). A support-v4
// DialogFragment whose content is built from what the subclass puts on the Builder in build(): title, message, its
// own view, an item list and negative/neutral/positive buttons. The list and the button panel carry the ids
// sdl__listview, sdl__button_panel, sdl__negative_button and sdl__neutral_button, which the library's resources
// declared and the app's resources now declare, because the app's dialogs look them up.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public abstract class BaseDialogFragment extends DialogFragment {

    static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "sdl_cancelable_on_touch_outside";

    /** The title is part of the built content, so the window has none. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments();
        dialog.setCanceledOnTouchOutside(args == null || args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder initialBuilder);

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private ListAdapter items;
        private int checkedItem;
        private AdapterView.OnItemClickListener itemClickListener;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;
        private CharSequence neutralText;
        private View.OnClickListener neutralListener;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setItems(ListAdapter adapter, int checkedItemIdx, AdapterView.OnItemClickListener listener) {
            this.items = adapter;
            this.checkedItem = checkedItemIdx;
            this.itemClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, View.OnClickListener listener) {
            neutralText = context.getText(textId);
            neutralListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** Title, message, view, list, then the button panel (hidden when it has no button). */
        View create() {
            // The content is plain platform views built in code, with fixed padding and text
            // sizes, not the library's own layouts and styles, so these dialogs do not look like
            // the library's.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            if (title != null) {
                root.addView(text(title, 20));
            }
            if (message != null) {
                root.addView(text(message, 16));
            }
            if (view != null) {
                root.addView(view);
            }
            if (items != null) {
                ListView list = new ListView(context);
                setId(list, "sdl__listview");
                list.setAdapter(items);
                list.setOnItemClickListener(itemClickListener);
                list.setSelection(checkedItem);
                root.addView(list);
            }
            LinearLayout panel = new LinearLayout(context);
            setId(panel, "sdl__button_panel");
            panel.setGravity(Gravity.END);
            addButton(panel, negativeText, negativeListener, "sdl__negative_button");
            addButton(panel, neutralText, neutralListener, "sdl__neutral_button");
            addButton(panel, positiveText, positiveListener, null);
            panel.setVisibility(panel.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            root.addView(panel);
            return root;
        }

        private TextView text(CharSequence text, int sizeSp) {
            TextView textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            textView.setText(text);
            return textView;
        }

        private void addButton(LinearLayout panel, CharSequence text, View.OnClickListener listener, String idName) {
            if (text != null) {
                Button button = new Button(context);
                if (idName != null) {
                    setId(button, idName);
                }
                button.setText(text);
                button.setOnClickListener(listener);
                panel.addView(button);
            }
        }

        /** The ids live in the app's resources (the merged resources of a build with the real library). */
        private void setId(View view, String idName) {
            // An id name missing from the app's resources leaves the view with no id, while the
            // library's own layouts always carry these ids.
            int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            if (id != 0) {
                view.setId(id);
            }
        }
    }
}
