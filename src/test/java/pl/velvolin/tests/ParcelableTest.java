package pl.velvolin.tests;

import android.test.InstrumentationTestCase;

import pl.velvolin.data.net.responses.conversation.AdConversationAnswer;

public class ParcelableTest extends InstrumentationTestCase{

    /**
     * This test has no asserts. It fails only if writing or reading an answer with one attachment
     * throws.
     */
    public void testCityParcelable(){
        AdConversationAnswer city = new AdConversationAnswer();
        city.attachments.add(new AdConversationAnswer.Attachment());
        AdConversationAnswer headerNew = TestUtils.parcelableTester(city);

    }
}
