/*
 * Robolectric tests of the move-to-loss flow. Each test signs in against a ServiceStub seeded with
 * one user and one loss, opens move-to-loss from the home task list, and then reaches a scanning
 * screen in one of three ways: a search at the service, a typed or camera-scanned job id, or a
 * pick from the stored job list. Results are checked through alert texts, table rows, intent
 * extras, local LOSS rows and the track records the stub receives.
 */
package com.fenrotix.assettracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.ui.customview.UIVTableView;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.ServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LossTest {

    private ServiceStub service;
    private Activity moveToLoss;

    @Before
    public void openMoveToLoss() throws Exception {
        // The user holds franchises F1 and F2, which the spinner checks rely on. The loss belongs
        // to F1, and its contact name contains "ann", which the owner searches match.
        service = AppDriver.service(
                "user|UN=jsmith|PWD=secret|USER_ID=17|PRI_ACCT_CD=ACME|FRANID=F1|FIRST_NAME=John|LAST_NAME=Smith|FRAN_LIST=F1,F2",
                "loss|Id=L-1|Loss_Id_Nb=1001|Claim_Nb=CLM1001|Cause=Water|Contact_Nm=Ann Owner|Loss_Nm=JOB100|LossDate=2026-12-01|FranId=F1");
        Activity home = AppDriver.home();
        ((ListView) home.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        moveToLoss = AppDriver.next(home);
    }

    @After
    public void stopService() {
        service.stop();
        // System properties are JVM-wide, so clearing this one keeps this stub's address from
        // reaching a later test.
        System.clearProperty("service.url");
    }

    private static void storeLoss() throws Throwable {
        // Writes the same GUID and job name as the stub's loss straight into the local LOSS table,
        // so the job-id and job-list tests find it without any search.
        DBInitializer.getDbHelper().executeDDL("INSERT INTO LOSS(GUID_TX,LOSS_NM,CONTACT_NM,FRANID,PRI_ACCT_CD,ACTIVE)"
                + " VALUES('L-1','JOB100','Ann Owner','F1','ACME','1')");
    }

    /**
     * Goes from move-to-loss to the job list, then through its search icon to the loss search
     * screen.
     */
    private Activity lossSearch() {
        moveToLoss.findViewById(R.id.btn_jobList).performClick();
        Activity jobs = AppDriver.next(moveToLoss);
        jobs.findViewById(R.id.img_loss_search).performClick();
        return AppDriver.next(jobs);
    }

    /**
     * All three fields are set on every call, empty ones included, so each call overwrites what an
     * earlier call typed. The returned alert text is what the rule checks compare.
     */
    private static String search(Activity search, String claim, String lossName, String owner) {
        ((EditText) search.findViewById(R.id.et_claim)).setText(claim);
        ((EditText) search.findViewById(R.id.et_lossnm)).setText(lossName);
        ((EditText) search.findViewById(R.id.et_ownernm)).setText(owner);
        search.findViewById(R.id.btn_loss_search).performClick();
        return AppDriver.alert();
    }

    @Test
    public void lossFoundAtServiceIsPickedStoredAndLoaded() {
        Activity search = lossSearch();
        Spinner franchises = (Spinner) search.findViewById(R.id.spin_franlist);
        assertEquals(3, franchises.getCount());
        // Position 2 holds F2; another test selects it to confine a search to a franchise that
        // owns no loss.
        assertEquals("F2", franchises.getItemAtPosition(2));
        // Three lower-case letters meet the owner length rule and are expected to match "Ann
        // Owner".
        search(search, "", "", "ann");
        Activity losses = AppDriver.next(search);
        UIVTableView table = (UIVTableView) losses.findViewById(R.id.tableView1);
        // The result table can fill after the click returns, so the test waits for the single row
        // before reading its subtitle.
        assertTrue(AppDriver.idle(() -> table.getChildCount() == 1));
        assertEquals("Water", ((TextView) table.getChildAt(0).findViewById(R.id.subtitle3)).getText().toString());

        table.getChildAt(0).performClick();

        Activity scan = AppDriver.next(losses);
        // Picking the row stores the loss locally, which this query confirms.
        assertEquals("JOB100", AppDriver.rows("SELECT LOSS_NM FROM LOSS WHERE GUID_TX='L-1'"));
        assertEquals("L-1", scan.getIntent().getStringExtra("REFGUID"));
        ((EditText) scan.findViewById(R.id.etEqpBarcode)).setText("EQ100");
        scan.findViewById(R.id.imgAddEquip).performClick();
        // The wait's result is not asserted, so get(0) throws if no track record has arrived.
        AppDriver.idle(() -> !service.records("track").isEmpty());
        Map<String, String> track = service.records("track").get(0);
        assertEquals("L-1", track.get("PARENT_GUID_TX"));
        assertEquals("LOS", track.get("REF_TYPE"));
        assertEquals("ONSITE", track.get("STATUS_CODE"));
    }

    @Test
    public void searchRulesAndNothingFound() {
        Activity search = lossSearch();
        // Empty criteria break the first rule. Then "an" and "C1" are each two characters, and
        // "CLM-1" passes on length but holds a hyphen, which counts as a special character.
        assertEquals("At least one entry is required", search(search, "", "", ""));
        assertEquals("Owner name should be at least 3 characters", search(search, "CLM1001", "", "an"));
        assertEquals("Claim# should be at least 3 characters", search(search, "C1", "JOB100", ""));
        assertEquals("Special characters are not supported in search criteria", search(search, "CLM-1", "", ""));
        // These criteria pass every rule but match nothing, so the not-found string resource is
        // expected once the reply comes back.
        search(search, "", "nothing like it", "");
        assertTrue(AppDriver.idle(() -> search.getString(R.string.loss_not_found).equals(AppDriver.alert())));
    }

    @Test
    public void searchKeepsToTheChosenFranchiseAndReportsAFailedDownload() {
        Activity search = lossSearch();
        Spinner franchises = (Spinner) search.findViewById(R.id.spin_franlist);
        // With F2 selected, the owner search that succeeds in the first test finds nothing,
        // because the loss belongs to F1.
        franchises.setSelection(2);
        search(search, "", "", "ann");
        assertTrue(AppDriver.idle(() -> search.getString(R.string.loss_not_found).equals(AppDriver.alert())));

        // The stub is down for the second search, so the alert is expected to carry the connection
        // error, which contains "refused".
        service.stop();
        franchises.setSelection(0);
        search(search, "", "", "ann");
        assertTrue(AppDriver.idle(() -> AppDriver.alert().contains("refused")));
    }

    @Test
    public void jobIdOfStoredLossOpensScanning() throws Throwable {
        storeLoss();
        // Confirms that the screen opened from home shows the move-to-loss heading.
        assertEquals(moveToLoss.getString(R.string.moveloss_txt), ((TextView) moveToLoss.findViewById(R.id.txt_heading)).getText().toString());
        moveToLoss.findViewById(R.id.img_en_jobid).performClick();
        assertEquals("Please enter job Id", AppDriver.alert());
        ((EditText) moveToLoss.findViewById(R.id.et_jobid)).setText("JOB999");
        moveToLoss.findViewById(R.id.img_en_jobid).performClick();
        // JOB999 is not in the local LOSS table, so no loss is found for it.
        assertEquals("No loss is available under the job id!", AppDriver.alert());

        moveToLoss.findViewById(R.id.imgCamera).performClick();
        Activity camera = AppDriver.next(moveToLoss);
        AppDriver.scanWithCamera(camera, "JOB100");
        // After the camera yields JOB100, resuming move-to-loss lets it act on that job id and
        // open scanning with both extras.
        AppDriver.resume(moveToLoss);

        Activity scan = AppDriver.next(moveToLoss);
        assertEquals("L-1", scan.getIntent().getStringExtra("REFGUID"));
        assertEquals("JOB100", scan.getIntent().getStringExtra("BARCODE"));
    }

    @Test
    public void jobListShowsStoredLossesAndOpensScanning() throws Throwable {
        storeLoss();
        moveToLoss.findViewById(R.id.btn_jobList).performClick();
        Activity jobs = AppDriver.next(moveToLoss);
        UITableView table = (UITableView) jobs.findViewById(R.id.tableView1);
        // The single row is the loss written by storeLoss.
        assertEquals(1, table.getChildCount());

        table.getChildAt(0).performClick();

        // Clicking the row opens scanning with that loss's GUID as REFGUID.
        assertEquals("L-1", AppDriver.next(jobs).getIntent().getStringExtra("REFGUID"));
    }
}
