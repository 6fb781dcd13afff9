package jp.co.draratro.mc.browser.bean;

/**
 * One suggestion row. type is 0 for a bookmark, 1 for history and 2 for a network suggestion.
 * equals is left as identity, so removing duplicates removes only the duplicate instances.
 */
public class SuggestionDetailBean {

    private int type;
    private String suggestionText;
    private String suggestionUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSuggestionText() {
        return suggestionText;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    public String getSuggestionUrl() {
        return suggestionUrl;
    }

    public void setSuggestionUrl(String suggestionUrl) {
        this.suggestionUrl = suggestionUrl;
    }
}
