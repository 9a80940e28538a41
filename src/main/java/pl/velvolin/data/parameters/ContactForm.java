/*
 * Carries the values of one message to a seller from the form to the code that sends it. Every
 * value is fixed at construction except the token, which is set afterwards through setToken.
 */
package pl.velvolin.data.parameters;

/**
 * What the form that writes to a seller sends: the ad, the text, the sender, the attachments'
 * storage key, the captcha and its token.
 */
public class ContactForm {
    private String adId;
    private String text;
    private String senderEmail;
    private String password;
    private String riakKey;
    private String captcha;
    /**
     * Not a constructor argument; it stays null until setToken is called.
     */
    private String token;

    /**
     * Delegates to the five-argument constructor and then adds the password. With that shorter
     * constructor alone, password stays null.
     */
    public ContactForm(String adId, String text, String senderEmail, String password, String riakKey, String captcha) {
        this(adId, text, senderEmail, riakKey, captcha);
        this.password = password;
    }

    public ContactForm(String adId, String text, String senderEmail, String riakKey, String captcha) {
        this.adId = adId;
        this.text = text;
        this.senderEmail = senderEmail;
        this.riakKey = riakKey;
        this.captcha = captcha;
    }

    public String getAdId() {
        return adId;
    }

    public String getText() {
        return text;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getPassword() {
        return password;
    }

    public String getRiakKey() {
        return riakKey;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
