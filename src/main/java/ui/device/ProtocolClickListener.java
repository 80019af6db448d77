/*
 * Callback pair for the consent dialog's two buttons.
 */
package ui.device;

/**
 * The consent dialog's answer.
 */
public interface ProtocolClickListener {
    void onCancel();

    void onConfirm();
}
