/*
 * Exposes a stored skin username for reading and replacing.
 */
package lanviza;

public interface HatStandSkinUsernameAccess {
    String lanviza$getSkinUsername();

    void lanviza$setSkinUsername(String username);
}
