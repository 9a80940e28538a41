/*
 * Account counters parsed by Jackson: ad counts per state, message counts per folder and unread
 * answers, plus the login and user id.
 */
package pl.velvolin.data.net.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyOlxCountersResponse {

    @JsonProperty("activeAds")
    public int noOfActiveAds;
    @JsonProperty("archiveAds")
    public int archiveAds;
    @JsonProperty("moderatedAds")
    public int noOfModeratedAds;
    @JsonProperty("waitingAds")
    public int waitingAdsNo = 0;

    @JsonProperty("messagesIn")
    public int noOfMessagesIn;
    @JsonProperty("messagesOut")
    public int noOfMessagesOut;
    @JsonProperty("messagesArchive")
    public int noOfArchivedMessages;
    @JsonProperty("unreadedAnswers")
    public int noOfUnreadedAnswers;

    @JsonProperty("login")
    public String login;
    /**
     * This annotation still binds to numericUserId below despite the blank line; user_id is kept
     * as a String.
     */
    @JsonProperty("user_id")

    public String numericUserId;
}
