/*
 * Checks two behaviours of the request layer under Robolectric. One test makes a real user-info
 * call and then scans every captured log line for the API base address. The other test drives a
 * list callback directly with an envelope that has a code and a message but no data, and checks
 * which text is delivered. Neither test needs the other's state.
 */
package com.fenrimex.team.funnybike;

import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.bean.DepositListDao;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The request layer every job goes through: what it writes to the device log, how it reads the service's envelope. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    @Test
    public void releaseBuildLogsNoRequestLines() throws Exception {
        // Signs in with the account from the credit-job tests so that the user-info call below
        // goes out as an authenticated request.
        TestSupport.signIn(CreditJobsTest.C, CreditJobsTest.PWD);
        // execute() runs the call synchronously, so all of its logging has happened before the log
        // is scanned.
        ApiServiceSupport.getInstance().getUserAction().UserInfo().execute();
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            // The failing log message doubles as the assertion message, so a failure names the
            // line that leaked the address.
            assertFalse(line.msg, line.msg.contains(ApiServiceSupport.BASE_API_URL));
        }
    }

    @Test
    public void listAnswerWithoutDataIsNoMoreData() {
        // A one-element array lets the anonymous callback write its result into a variable the
        // test can still read after the call returns.
        String[] said = new String[1];
        // Every callback writes its text into the same slot, so the assertion checks only the
        // delivered text and not which path delivered it.
        new WrapperCallback<DepositListDao>() {
            @Override
            public void onSuccess(DepositListDao value, Response response) {
                said[0] = "success";
            }

            @Override
            public void onFailed(String str) {
                said[0] = str;
            }

            @Override
            public void onHttpFailed(String str) {
                said[0] = str;
            }

            @Override
            public void onNoMoreDatas(String str) {
                said[0] = str;
            }
        }.onResponse(null, Response.success(new Gson().fromJson("{\"code\":1,\"msg\":\"ok\"}", DepositListDao.class)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_notdata), said[0]);
    }
}
