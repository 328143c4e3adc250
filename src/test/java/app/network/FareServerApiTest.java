/*
 * Checks the app's ApiClient against the fare server's replacement, reached through
 * FareServerRule. FareServerRule supplies the context, the API, an account name and a token stored
 * before each test. FareServerRule.call wraps one callback-style request and returns either the
 * typed success or the ServerExceptionInfo. The tests run request sequences whose later steps
 * depend on earlier ones: log-on before account data, confirmation before password checks, and an
 * accepted card before a top-up and the balance and seed that follow it.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.travel.util.AppConfig;
import app.travel.util.DeviceIdManager;
import app.travel.util.LocalSettings;

import com.evdetor.sb.farego.models.request.AccountDataRequest;
import com.evdetor.sb.farego.models.request.AuthenticateRequest;
import com.evdetor.sb.farego.models.request.CheckOutForTopUpRequest;
import com.evdetor.sb.farego.models.request.GetPaymentMethodURLRequest;
import com.evdetor.sb.farego.models.request.GetSeedRequest;
import com.evdetor.sb.farego.models.request.TravelStatusRequest;
import com.evdetor.sb.farego.models.response.AccountDataResponse;
import com.evdetor.sb.farego.models.response.GetPaymentMethodURLResponse;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.response.PaymentMethodDetail;
import com.evdetor.sb.farego.models.response.TravelStatusResponse;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.FareServerRule;

/** The app's ApiClient against the fare server's replacement, reached through FARE_SERVER_BASE_URL. */
@RunWith(RobolectricTestRunner.class)
public class FareServerApiTest {

    @Rule
    public FareServerRule server = new FareServerRule();

    /**
     * Reads the token back from LocalSettings rather than caching it, so a test that overwrites
     * the stored token sees the new value.
     */
    private String token() {
        return LocalSettings.getInstance().getLoginToken(server.context);
    }

    @Test
    public void logOnStoresTheTokenFromTheHeaderAndLaterCallsSendIt() {
        // The token itself is the failure message, so a wrong prefix shows what was stored.
        assertTrue(token(), token().startsWith("Bearer "));

        // No token is passed here, so the server can only name the account if the client attaches
        // the stored token on its own.
        AccountDataResponse data = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest())).success();
        assertEquals(server.username, data.username);
        assertEquals("inactive", data.autoReload.status);
    }

    @Test
    public void anUnknownTokenComesBackAsNeedsToLogin() {
        LocalSettings settings = LocalSettings.getInstance();
        // Saving the token makes the client read this value when it builds the next request.
        settings.loginToken = "Bearer unknown";
        settings.savePreferences(server.context);

        FareServerRule.Result result = FareServerRule.call(cb -> server.api().accountData(cb, new AccountDataRequest()));
        // The token is unknown to the server, so the call fails with needsToLogin; the error still
        // names the AccountDataResponse the call was made for.
        assertTrue(result.error.needsToLogin());
        assertTrue(result.error.expectedResponse instanceof AccountDataResponse);
    }

    @Test
    public void logOnOfAnUnconfirmedAccountGives0014UntilConfirmed() throws Exception {
        // The new account is unconfirmed, so log-on answers 0014 even with the right password.
        String name = server.newAccount();

        FareServerRule.Result result = FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(name, FareServerRule.PASSWORD)));
        assertEquals("0014", result.error.response.code);

        FareServerRule.confirm(name);
        // After confirmation a wrong password gives 0012 instead of 0014, which shows the
        // unconfirmed check no longer applies.
        result = FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(name, "Wrong123")));
        assertEquals("0012", result.error.response.code);
        FareServerRule.call(cb -> server.api().authenticate(cb, new AuthenticateRequest(name, FareServerRule.PASSWORD))).success();
    }

    @Test
    public void aCheckoutWithAnAcceptedCardAddsToTheBalanceThatTravelStatusReports() throws Exception {
        // The encoded device id is sent with both travel-status requests and the seed request, so
        // all three refer to the same device.
        String device = DeviceIdManager.getInstance().getDeviceId(server.context).encodedId;
        TravelStatusResponse status = FareServerRule.call(cb -> server.api().travelStatus(cb, new TravelStatusRequest(token(), device))).success();
        // A fresh account starts with a zero balance, reported as INSUFFICIENT_BALANCE.
        assertEquals("INSUFFICIENT_BALANCE", status.travelStatus);
        assertEquals(0, status.remainValue);

        GetPaymentMethodURLRequest urlRequest = new GetPaymentMethodURLRequest();
        urlRequest.oneTime = false;
        GetPaymentMethodURLResponse page = FareServerRule.call(cb -> server.api().getPaymentMethodUrl(cb, urlRequest)).success();
        // The card form is posted to the add-method path, which the test derives from the returned
        // page URL by swapping one path segment.
        String action = page.getUrl().replace("/provider/card/", "/provider/method/add/");
        String card = "cardNumber=4111111111111111&expiry=12/39&cvc=123";
        // The provider declines until the test lets it pay.
        assertTrue(FareServerRule.post(action, card).contains("\"code\":\"0024\""));
        // Before this switch the same form was answered with 0024; after it the post returns the
        // stored card.
        FareServerRule.providerAccepts(true);
        String result = FareServerRule.post(action, card);
        // The card object is cut from the first opening brace to the first closing brace, so the
        // parse holds only while the card JSON has no nested object.
        PaymentMethodDetail method = new Gson().fromJson(result.substring(result.indexOf('{'), result.indexOf('}') + 1), PaymentMethodDetail.class);
        assertEquals("****1111", method.maskedCardNumber);

        // Only a method the provider accepted is charged.
        FareServerRule.Result refused = FareServerRule.call(cb -> server.api().checkOutForTopUp(cb,
                new CheckOutForTopUpRequest(100, 750, method.paymentDetailId, "made-up")));
        // A payment token the provider never issued is refused with 0021, even though the payment
        // detail id is real.
        assertEquals("0021", refused.error.response.code);
        // The second argument, 750, is the amount that later shows as remainValue after this
        // single top-up.
        FareServerRule.call(cb -> server.api().checkOutForTopUp(cb,
                new CheckOutForTopUpRequest(100, 750, method.paymentDetailId, method.paymentToken))).success();

        status = FareServerRule.call(cb -> server.api().travelStatus(cb, new TravelStatusRequest(token(), device))).success();
        // The balance is now above zero, so travel status changes from INSUFFICIENT_BALANCE to
        // READY.
        assertEquals("READY", status.travelStatus);
        assertEquals(750, status.remainValue);

        // Now the device gets a seed the app counts as usable, not one to fetch again at once.
        GetSeedRequest seedRequest = new GetSeedRequest();
        seedRequest.loginToken = token();
        seedRequest.deviceId = device;
        GetSeedResponse seed = FareServerRule.call(cb -> server.api().getSeed(cb, seedRequest)).success();
        // The seed request needs both the token and the device used above; the seed must be
        // available and consistent.
        assertTrue(seed.isAvailable() && seed.isConsistent());
        // The seed must also not be due for refresh within the configured number of minutes before
        // expiry.
        assertFalse(seed.hasToBeRefreshed(AppConfig.instance.seedRefreshBeforeExpiryMinutes));
        assertNotNull(seed.getRandomSeed());
    }
}
