package standin;

import java.time.LocalDate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, registration, the profile, passwords, two-factor codes and the account's configuration
 * (ServiceClient: login, register, forgotPassword, getAccount, saveAccount, changePassword,
 * deleteAccount, getTotpKey, verifyTotpCode, deleteTotp, checkReviewRequest,
 * get/saveMyNewBalanceConfiguration, saveUserSettingMultipleSnackPeriods,
 * setMyNewBalanceActivationStatus).
 */
public class AccountRoutes {

    static void register(StandInServer server) {
        // The app sends these without a token (Request.isAuthenticationRequest, or no token yet).
        server.openRoute("POST", "account/credentials", AccountRoutes::loginWithCredentials);
        server.openRoute("POST", "account/token", AccountRoutes::loginWithToken);
        server.openRoute("POST", "account/registeraccount", AccountRoutes::registerAccount);
        server.openRoute("POST", "account/requestpassword", AccountRoutes::requestPassword);

        server.route("GET", "account", AccountRoutes::getAccount);
        server.route("PUT", "account", AccountRoutes::saveAccount);
        server.route("DELETE", "account", AccountRoutes::deleteAccount);
        server.route("PUT", "account/changepassword", AccountRoutes::changePassword);
        server.route("GET", "account/totp", AccountRoutes::getTotpKey);
        server.route("POST", "account/totp", AccountRoutes::verifyTotpCode);
        server.route("DELETE", "account/totp", AccountRoutes::deleteTotp);
        server.route("GET", "account/rating", AccountRoutes::rating);
        server.route("GET", "mynewbalanceconfiguration", AccountRoutes::getMyNewBalanceConfiguration);
        server.route("PUT", "mynewbalanceconfiguration", AccountRoutes::saveMyNewBalanceConfiguration);
        server.route("PUT", "accountconfiguration/snackperiods", AccountRoutes::saveSnackPeriods);
        server.route("PUT", "accountconfiguration/mynewbalanceactivationstatus", AccountRoutes::saveActivationStatus);
    }

    /**
     * The account as AccountParser reads it; token is the caller's token, or null.
     */
    public static JSONObject accountReply(State state, Account a, String token) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("EmailAddress", a.emailAddress);
        o.put("FirstName", Json.orNull(a.firstName));
        o.put("Prefix", Json.orNull(a.prefix));
        o.put("Surname", Json.orNull(a.surname));
        o.put("DateOfBirth", Dates.jsonOrNull(a.dateOfBirth));
        o.put("Gender", a.gender);
        o.put("Movement", a.movement);
        o.put("Length", a.length);
        o.put("Weight", a.weight);
        o.put("Token", Json.orNull(token));
        o.put("Pregnant", a.pregnant);
        o.put("BreastFeeds", a.breastFeeds);
        o.put("EatsMeat", a.eatsMeat);
        o.put("EatsFish", a.eatsFish);
        o.put("UseMultipleSnackPeriods", a.useMultipleSnackPeriods);
        o.put("MyNewBalanceActivationStatus", a.myNewBalanceActivationStatus);
        o.put("IsMyNewBalanceAvailable", state.mnbEnabled);
        o.put("TotpState", a.totpState);
        return o;
    }

    /**
     * The profile fields of JSONRenderer.render(Account): lowerCamel keys, booleans as 1/0, gender
     * as the enum's name ("Male"/"Female").
     */
    private static void readProfile(Account a, JSONObject o) {
        a.firstName = Json.str(o, "firstName");
        a.prefix = Json.str(o, "prefix");
        a.surname = Json.str(o, "surname");
        a.dateOfBirth = Dates.parse(Json.str(o, "dateOfBirth"));
        Object gender = Json.get(o, "gender");
        if (gender instanceof Number) {
            a.gender = ((Number) gender).intValue() == 0 ? 0 : 1;
        } else if (gender != null) {
            String g = gender.toString().trim().toLowerCase();
            a.gender = g.equals("female") || g.equals("f") || g.equals("v") || g.equals("1") ? 1 : 0;
        }
        a.movement = Json.bool(o, "movement", false);
        a.pregnant = Json.bool(o, "pregnant", false);
        a.breastFeeds = Json.bool(o, "breastFeeds", false);
        a.eatsMeat = Json.bool(o, "eatsMeat", true);
        a.eatsFish = Json.bool(o, "eatsFish", true);
        a.length = Json.integer(o, "length", 0);
        a.weight = Json.dbl(o, "weight", 0);
    }

    /**
     * POST account/credentials {deviceId, emailAddress, password[, totpCode]}. A wrong address or
     * password gives 401. With two-factor on, a request without a code gives 405 (LoginActivity
     * then asks for the code) and a wrong code 401.
     */
    private static void loginWithCredentials(Call call) throws JSONException {
        JSONObject body = call.body();
        Account a = call.state.accountWithEmail(Json.str(body, "emailAddress"));
        String password = Json.str(body, "password");
        if (a == null || password == null || !password.equals(a.password)) {
            call.replyStatus(401);
            return;
        }
        if (a.totpState == 2) {
            String code = Json.str(body, "totpCode");
            if (code == null) {
                call.replyStatus(405);
                return;
            }
            if (!Totp.verify(a.totpSecret, code)) {
                call.replyStatus(401);
                return;
            }
        }
        String token = call.state.newToken(a, Json.str(body, "deviceId"));
        call.replyJson(accountReply(call.state, a, token));
    }

    /**
     * POST account/token {deviceId, token}: the account of a stored token, 401 when it is unknown
     * (MainActivity then clears it and shows the login).
     */
    private static void loginWithToken(Call call) throws JSONException {
        JSONObject body = call.body();
        String token = Json.str(body, "token");
        Account a = token == null ? null : call.state.accountWithToken(token);
        if (a == null) {
            call.replyStatus(401);
            return;
        }
        call.replyJson(accountReply(call.state, a, token));
    }

    /**
     * POST account/registeraccount {DeviceId, Account: {...}, UseMyNewBalance}. 400 without an
     * address or password, 409 when the address is taken. The new account logs in with
     * account/credentials; with UseMyNewBalance it starts with the My NewBalance onboarding.
     */
    private static void registerAccount(Call call) throws JSONException {
        JSONObject body = call.body();
        Object accountObject = Json.get(body, "Account");
        JSONObject o = accountObject instanceof JSONObject ? (JSONObject) accountObject : null;
        String emailAddress = Json.str(o, "emailAddress");
        String password = Json.str(o, "password");
        if (emailAddress == null || password == null) {
            call.replyStatus(400);
            return;
        }
        Account a = call.state.createAccount(emailAddress, password);
        if (a == null) {
            call.replyStatus(409);
            return;
        }
        readProfile(a, o);
        a.useMultipleSnackPeriods = Json.bool(o, "useMultipleSnackPeriods", false);
        // The length and weight given at registration are the account's first measurement.
        if (a.length > 0 && a.weight > 0) {
            String measurementId = State.newId();
            a.measurements.put(measurementId, NutrientRoutes.measurement(measurementId, LocalDate.now(), a.length, a.weight, null));
        }
        a.myNewBalanceActivationStatus = Json.bool(body, "UseMyNewBalance", false) && call.state.mnbEnabled ? 2 : 0;
        call.replyJson(accountReply(call.state, a, null));
    }

    /**
     * POST account/requestpassword {emailAddress}: {"Success": true} for a known address (the count
     * in Account.passwordRequests goes up). An unknown address gives 404, as account/credentials
     * does for it: UrlConnectionHandler makes every 200 a success, whatever "Success" says.
     */
    private static void requestPassword(Call call) throws JSONException {
        Account a = call.state.accountWithEmail(Json.str(call.body(), "emailAddress"));
        if (a == null) {
            call.replyStatus(404);
            return;
        }
        a.passwordRequests++;
        call.replyJson(new JSONObject().put("Success", true));
    }

    private static void getAccount(Call call) throws JSONException {
        call.replyJson(accountReply(call.state, call.account, call.token));
    }

    /**
     * PUT account with JSONRenderer.render(Account). The password is not changed here (that is
     * account/changepassword), nor the snack periods (accountconfiguration/snackperiods); a new
     * address that another account has gives 409.
     */
    private static void saveAccount(Call call) throws JSONException {
        JSONObject body = call.body();
        String emailAddress = Json.str(body, "emailAddress");
        if (emailAddress != null && !emailAddress.equalsIgnoreCase(call.account.emailAddress)
                && !call.state.changeEmail(call.account, emailAddress)) {
            call.replyStatus(409);
            return;
        }
        readProfile(call.account, body);
        call.replyJson(accountReply(call.state, call.account, call.token));
    }

    /**
     * DELETE account {"password"}: with the right password the account is gone and its tokens no
     * longer work; the reply is a delete confirmation of type 0 (the account). A wrong password
     * gives 401.
     */
    private static void deleteAccount(Call call) throws JSONException {
        String password = Json.str(call.body(), "password");
        if (password == null || !password.equals(call.account.password)) {
            call.replyStatus(401);
            return;
        }
        call.state.deleteAccount(call.account);
        call.replyJson(new JSONObject().put("Id", call.account.id).put("Type", 0));
    }

    /**
     * PUT account/changepassword {OldPassword, NewPassword}: {"Success": true} with the new password
     * in force. A wrong old password or an empty new one gives 401 (every 200 is a success to the
     * app, see requestPassword), which MySettingsActivity shows as a failed change.
     */
    private static void changePassword(Call call) throws JSONException {
        JSONObject body = call.body();
        String oldPassword = Json.str(body, "OldPassword");
        String newPassword = Json.str(body, "NewPassword");
        if (oldPassword == null || !oldPassword.equals(call.account.password) || newPassword == null) {
            call.replyStatus(401);
            return;
        }
        call.account.password = newPassword;
        call.replyJson(new JSONObject().put("Success", true));
    }

    /**
     * GET account/totp: a new random secret for the authenticator app, not yet in force (State 1,
     * Unverified). With two-factor already on, only the state is given.
     */
    private static void getTotpKey(Call call) throws JSONException {
        Account a = call.account;
        JSONObject o = new JSONObject();
        if (a.totpState != 2) {
            a.totpSecret = Totp.newSecret();
            a.totpState = 1;
            o.put("SecretKey", a.totpSecret);
        } else {
            o.put("SecretKey", JSONObject.NULL);
        }
        o.put("State", a.totpState);
        call.replyJson(o);
    }

    /**
     * POST account/totp {"Code"}: a code that fits the secret handed out turns two-factor on
     * (State 2); otherwise the state stays as it is, which the app shows as an invalid code.
     */
    private static void verifyTotpCode(Call call) throws JSONException {
        Account a = call.account;
        if (a.totpState == 1 && Totp.verify(a.totpSecret, Json.str(call.body(), "Code"))) {
            a.totpState = 2;
        }
        call.replyJson(new JSONObject().put("SecretKey", JSONObject.NULL).put("State", a.totpState));
    }

    private static void deleteTotp(Call call) throws JSONException {
        call.account.totpState = 0;
        call.account.totpSecret = null;
        call.replyJson(new JSONObject().put("State", 0));
    }

    /**
     * GET account/rating: asks for an app review when State.requestReview is set.
     */
    private static void rating(Call call) throws JSONException {
        call.replyJson(new JSONObject().put("Request", call.state.requestReview));
    }

    /**
     * The account's My NewBalance configuration as MyNewBalanceConfigurationParser reads it; an
     * account that never saved one gets the onboarding's defaults, switched off.
     */
    public static JSONObject configuration(Account a) throws JSONException {
        if (a.myNewBalanceConfiguration == null) {
            JSONObject c = new JSONObject();
            c.put("CreatedDate", JSONObject.NULL);
            c.put("CompletedDate", JSONObject.NULL);
            c.put("DailyPushTime", 20 * 60);
            c.put("MeasurementDay", 1);
            c.put("SendDailyPush", false);
            c.put("SendMonthlyEmail", false);
            c.put("SendWeeklyPush", false);
            c.put("Status", 0);
            c.put("UseHealthOrFitIntegration", false);
            c.put("UseMyActivities", false);
            c.put("UseMyNewBalance", false);
            c.put("WeeklyPushDay", 1);
            c.put("WeeklyPushTime", 8 * 60);
            a.myNewBalanceConfiguration = c;
        }
        return a.myNewBalanceConfiguration;
    }

    private static void getMyNewBalanceConfiguration(Call call) throws JSONException {
        call.replyJson(configuration(call.account));
    }

    /**
     * PUT mynewbalanceconfiguration with JSONRenderer.render(MyNewBalanceConfiguration) (lowerCamel
     * keys). Switching My NewBalance on sets its start date and ends the onboarding request.
     */
    private static void saveMyNewBalanceConfiguration(Call call) throws JSONException {
        JSONObject body = call.body();
        JSONObject c = configuration(call.account);
        String[] keys = {"DailyPushTime", "MeasurementDay", "WeeklyPushDay", "WeeklyPushTime"};
        for (String key : keys) {
            c.put(key, Json.orNull(Json.integer(body, key)));
        }
        String[] flags = {"SendDailyPush", "SendMonthlyEmail", "SendWeeklyPush", "UseHealthOrFitIntegration",
                "UseMyActivities", "UseMyNewBalance"};
        for (String key : flags) {
            c.put(key, Json.bool(body, key, false));
        }
        boolean use = c.getBoolean("UseMyNewBalance");
        if (use && c.isNull("CreatedDate")) {
            c.put("CreatedDate", Dates.json(Dates.today()));
        }
        c.put("Status", use ? 1 : 0);
        if (use) {
            call.account.myNewBalanceActivationStatus = 0;
        }
        call.replyJson(c);
    }

    /**
     * PUT accountconfiguration/snackperiods {UseMultipleSnackPeriods}; read back by GET account.
     */
    private static void saveSnackPeriods(Call call) throws JSONException {
        call.account.useMultipleSnackPeriods = Json.bool(call.body(), "UseMultipleSnackPeriods", false);
        call.replyJson(accountReply(call.state, call.account, call.token));
    }

    /**
     * PUT accountconfiguration/mynewbalanceactivationstatus {MyNewBalanceActivationStatus}.
     */
    private static void saveActivationStatus(Call call) throws JSONException {
        call.account.myNewBalanceActivationStatus = Json.integer(call.body(), "MyNewBalanceActivationStatus", 0);
        call.replyJson(accountReply(call.state, call.account, call.token));
    }
}
