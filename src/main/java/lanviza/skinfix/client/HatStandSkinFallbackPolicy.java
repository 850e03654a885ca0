/*
 * Decides which head, if any, a hat stand draws, based on its skin name, profile state and
 * visibility.
 */
package lanviza.skinfix.client;

public final class HatStandSkinFallbackPolicy {
	
	public enum RenderChoice {
		NONE,
		DEFAULT_STEVE,
		RESOLVED_PROFILE
	}
	
	private HatStandSkinFallbackPolicy() {
	}

	public static RenderChoice choose(String username, boolean profileResolved, boolean bodyHidden,
			boolean hasVisibleHat) {
		if (username == null || username.isEmpty()) {
			// With no name, the default head is drawn only when the body is hidden and no hat
			// shows. With a name, an unresolved profile also falls back to the default head.
			return bodyHidden && !hasVisibleHat ? RenderChoice.DEFAULT_STEVE : RenderChoice.NONE;
		}
		return profileResolved ? RenderChoice.RESOLVED_PROFILE : RenderChoice.DEFAULT_STEVE;
	}
}
