package net.quarora.crm.util.isv;

/**
 * What IsvUtil reports to its screen while it trains or verifies a voiceprint.
 */
public interface IsvListener {
    void loading();

    void cancelLoading();

    void onSucess();

    /**
     * A text for the user to read aloud or a hint.
     */
    void onText(String msg);

    /**
     * The outcome message of a step.
     */
    void onResult(String msg);
}
