/*
 * Moderated ads screen: the inherited list activity gets type Moderated before its onCreate runs,
 * and the moderated title is set afterwards.
 */
package pl.velvolin.activities.myadslists;

import android.os.Bundle;

import pl.velvolin.R;
import pl.velvolin.data.net.responses.MyAdsListResponse;

public class ModeratedAdsList extends MyAdsListActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        type = MyAdsListResponse.Type.Moderated;
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.myolx_moderated);
    }
}
