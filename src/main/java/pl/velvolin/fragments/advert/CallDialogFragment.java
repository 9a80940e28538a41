/*
 * Shows a list dialog of actions on an advert's phone number: call, SMS, copy to clipboard, or add
 * as a new contact. newInstance packs the number, name, title and ad id into the fragment
 * arguments, and onCreate copies them back into fields. build fills the dialog with the title, a
 * cancel button and the option strings, and sends each tapped row's position to onItemPress, which
 * runs the matching action. Subclasses can supply another option array through
 * getArrayResourceForList, but positions 0–3 keep their fixed meaning.
 */
package pl.velvolin.fragments.advert;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ListDialogFragment;

import pl.velvolin.R;
import pl.velvolin.helpers.IntentOpenHelper;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.events.CallToAdEvent;
import pl.velvolin.tracker.trackers.events.SMSToAdEvent;
import pl.velvolin.tracker.trackers.events.ShowingPhoneEvent;
import pl.velvolin.tracker.trackers.pages.PhoneSMSTrackPage;
import pl.velvolin.tracker.trackers.pages.PhoneTrackPage;
import pl.velvolin.tracker.trackers.pages.SMSTrackPage;

public class CallDialogFragment extends ListDialogFragment {

    /**
     * These argument keys are shared by prepareFragmentArgs and onCreate, so the two must change
     * together.
     */
    private static final String KEY_TITLE        = "title_key";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_NAME         = "name_key";
    private static final String KEY_PHONE_NUBMER = "phoneno_key";

    protected String title;
    protected String name;
    protected String phoneNo;
    protected String adId;

    public static CallDialogFragment newInstance( String phoneNumber, String title, String name, String adId ) {
        CallDialogFragment frag = new CallDialogFragment();
        Bundle args = prepareFragmentArgs( phoneNumber, name, title, adId );
        frag.setArguments( args );
        return frag;
    }

    /**
     * Here name comes before title, which is the reverse of newInstance, so callers must pass the
     * values in this order.
     */
    protected static Bundle prepareFragmentArgs( String phoneNumber, String name, String title, String adId ) {
        Bundle args = new Bundle();
        args.putString( KEY_PHONE_NUBMER, phoneNumber );
        args.putString( KEY_NAME, name );
        args.putString( KEY_TITLE, title );
        args.putString( KEY_AD_ID, adId );
        return args;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle args = getArguments();
        // Without arguments all four fields stay null, and the dialog title then ends in the text
        // "null".
        if ( args != null ) {
            this.phoneNo = args.getString( KEY_PHONE_NUBMER );
            this.name = args.getString( KEY_NAME );
            this.title = args.getString( KEY_TITLE );
            this.adId = args.getString( KEY_AD_ID );
        }

        // savedInstanceState is null only on first creation, so the page view and the phone-shown
        // event are not counted again when the fragment is recreated.
        if ( savedInstanceState == null ){
            new PhoneSMSTrackPage().setAdId(adId).track(getActivity());

            Trackers.track(ShowingPhoneEvent.class, getActivity());
        }
    }

    @Override
    protected BaseDialogFragment.Builder build( BaseDialogFragment.Builder builder ) {
        // set title
        builder.setTitle( getString( R.string.number )+": "+title );

        builder.setNegativeButton( R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                dismiss();
            }
        } );

        // call options
        String [] values = getResources().getStringArray( getArrayResourceForList() );
        ListAdapter adapter = new ArrayAdapter<String>( getActivity(), R.layout.dialog_list_item,
                R.id.list_item_text, values );
        // The position handed to onItemPress is the row index in the string array, so the array
        // order must match the cases in onItemPress.
        builder.setItems( adapter, 0, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                onItemPress( position );
            }
        } );

        return builder;
    }

    protected int getArrayResourceForList() {
        return R.array.callOptions;
    }

    protected void onItemPress( int position ) {
        // Position 0 calls, 1 sends an SMS, 2 copies the number and 3 adds a contact. Only the
        // call and SMS actions fire an event first, and any other position does nothing.
        switch ( position ) {
            case 0:
                Trackers.track(CallToAdEvent.class, getActivity());
                startCallActivity();
                break;
            case 1:
                Trackers.track(SMSToAdEvent.class, getActivity());
                startSmsActivity();
                break;
            case 2:
                copyToClipboardAndShowToast();
                break;
            case 3:
                startNewContactActivity();
                break;
            default:
                break;
        }
    }

    protected void startCallActivity() {
        Intent call = IntentOpenHelper.generateCallMessageIntent( phoneNo );
        startActivity( call );

        new PhoneTrackPage().setAdId(adId).track(getActivity());
    }

    protected void startSmsActivity() {
        Intent sms = IntentOpenHelper.generateSMSMessageIntent( phoneNo );

        new SMSTrackPage().setAdId(adId).track(getActivity());

        startActivity( sms );
    }

    @TargetApi (11)
    protected void copyToClipboardAndShowToast() {
        // Below API 11 only the text-only android.text.ClipboardManager exists. From API 11 the
        // number goes in as ClipData labelled "tel", and @TargetApi keeps lint quiet about that
        // branch.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
            clipboard.setText( phoneNo );
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                    .getSystemService( Context.CLIPBOARD_SERVICE );
            ClipData clip = ClipData.newPlainText( "tel", phoneNo );
            clipboard.setPrimaryClip( clip );
        }
        // Of the four actions, only copying dismisses the dialog itself.
        ToastUtil.show( this, R.string.number_copied );
        dismiss();
    }

    protected void startNewContactActivity() {
        Intent i = IntentOpenHelper.generateNewContactIntent( name, phoneNo );
        startActivity( i );
    }
}
