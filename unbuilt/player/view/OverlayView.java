/*
 * Adds no members of its own; all behaviour comes from ViewDelegate.
 */
package player.view;

import widget.ViewDelegate;

public final class OverlayView extends ViewDelegate {
}
