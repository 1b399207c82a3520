/*
 * Two identifier kinds an activation can start from; callers branch on their ordinals, DISPLAY_ID
 * being 0 and CLAIM_ID 1.
 */
package app.activation.state;

public enum ActivationIdType {
    DISPLAY_ID,
    CLAIM_ID
}
