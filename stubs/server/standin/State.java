package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the stand-in knows: the catalogue, the server settings and the accounts. Handlers run
 * while holding this object's lock; code outside a handler (a test that seeds data) should take
 * the same lock: synchronized (server.state()) { ... }.
 */
public class State {

    public final Catalogue catalogue;

    /**
     * Server settings as GET settings reports them (SettingsParser: IntroduceMnb, MnbEnabled).
     */
    public boolean introduceMnb = true;
    public boolean mnbEnabled = true;
    /**
     * When set, every request is answered with HTTP 306 and this text (the app's "server message",
     * which MainActivity shows with Retry and Close), as during maintenance.
     */
    public String serverMessage = null;
    /**
     * Whether GET account/rating asks the app for a store review; only a test sets it.
     */
    public boolean requestReview = false;

    /**
     * Accounts by e-mail address in lower case.
     */
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();

    State(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Creates an account that can log in with emailAddress and password, or returns null when the
     * address is taken.
     */
    public Account createAccount(String emailAddress, String password) {
        String key = emailAddress.trim().toLowerCase();
        if (mAccounts.containsKey(key)) {
            return null;
        }
        Account account = new Account(emailAddress.trim(), password);
        mAccounts.put(key, account);
        return account;
    }

    public Account accountWithEmail(String emailAddress) {
        return emailAddress == null ? null : mAccounts.get(emailAddress.trim().toLowerCase());
    }

    public Account accountWithToken(String token) {
        for (Account account : mAccounts.values()) {
            if (account.tokens.containsKey(token)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Hands out a new token for a device, as a login does.
     */
    public String newToken(Account account, String deviceId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        account.tokens.put(token, deviceId == null ? "" : deviceId);
        return token;
    }

    /**
     * A changed e-mail address moves the account to its new key.
     */
    public boolean changeEmail(Account account, String emailAddress) {
        String key = emailAddress.trim().toLowerCase();
        Account other = mAccounts.get(key);
        if (other != null && other != account) {
            return false;
        }
        mAccounts.remove(account.emailAddress.toLowerCase());
        account.emailAddress = emailAddress.trim();
        mAccounts.put(key, account);
        return true;
    }

    public void deleteAccount(Account account) {
        mAccounts.remove(account.emailAddress.toLowerCase());
        account.tokens.clear();
    }

    public List<Account> accounts() {
        return new ArrayList<>(mAccounts.values());
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
