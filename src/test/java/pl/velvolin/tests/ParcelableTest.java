/*
 * Round-trips a conversation answer with one attachment, an ad, and own-ad details parsed from
 * JSON through a Parcel. The checks cover flags, the numeric seller id and the promote URL.
 */
package pl.velvolin.tests;

import android.test.InstrumentationTestCase;

import com.fasterxml.jackson.databind.ObjectMapper;

import pl.velvolin.data.Ad;
import pl.velvolin.data.net.responses.MyAdDetailsResponse;
import pl.velvolin.data.net.responses.conversation.AdConversationAnswer;

public class ParcelableTest extends InstrumentationTestCase{

    /**
     * Makes no assertion, so it passes as long as writing and rebuilding an answer with one
     * attachment throws nothing.
     */
    public void testCityParcelable(){
        AdConversationAnswer city = new AdConversationAnswer();
        city.attachments.add(new AdConversationAnswer.Attachment());
        AdConversationAnswer headerNew = TestUtils.parcelableTester(city);

    }

    /** A restored ad keeps its Skype contact and the seller's numeric id. */
    public void testAdParcelable() {
        Ad ad = new Ad();
        ad.has_skype = true;
        ad.numericUserId = "7";
        Ad copy = TestUtils.parcelableTester(ad);
        assertTrue(copy.has_skype);
        assertEquals("7", copy.numericUserId);
    }

    /** Restored details of one's own ad keep the actions it allows and where promoting leads. */
    public void testMyAdDetailsParcelable() throws Exception {
        // Parsing from JSON also exercises how keys like can_activate map onto the values read
        // back after parcelling.
        MyAdDetailsResponse details = new ObjectMapper().readValue(
                "{\"id\":\"5004\",\"can_activate\":true,\"can_refresh\":true,\"promote_url\":\"http://x/p\"}", MyAdDetailsResponse.class);
        MyAdDetailsResponse copy = TestUtils.parcelableTester(details);
        assertTrue(copy.isCanActivate());
        assertTrue(copy.isCanRefresh());
        assertEquals("http://x/p", copy.getPromoteUrl());
    }
}
