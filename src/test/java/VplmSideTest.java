/*
 * Tests the programs that act on the VPLM side: deleting VPLM references and transferring their
 * control, synchronizing objects with given options, releasing and revising under change orders,
 * the automation trigger and resolved structure generation. Each test runs a program on a fresh
 * context over the test store. It checks returned values, notices and the objects left in the
 * store, as well as the vault, application and transaction state afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.util.MatrixException;

class VplmSideTest extends ProgramTest
{
    private static final String TRANSFER = "VPLMIntegTransferVPLMControl";
    /**
     * The synchronization notice's option list for depth 1; the release test swaps in another
     * depth.
     */
    private static final String OPTIONS = "[SYNC_DEPTH=1, SYNC_AND_TRANSFER=No, ODTMODE=false]";

    private static String attribute(Context context, String id, String attribute) throws MatrixException
    {
        return mql(context, "print bus $1 select $2 dump", id, "attribute[" + attribute + "]");
    }

    @Test
    void deletedMappingTakesItsLastReferenceAlongOutsideVPLM() throws Exception
    {
        // 3.5 goes when its mapping is deleted; 3.2 stays because it is mapped elsewhere, and 3.5
        // stays when the trigger runs under the VPLM application.
        String[] environment = { "RELTYPE=Part Specification", "OBJECTID=3.4", "TOOBJECTID=3.5" };
        Context context = context(environment);
        assertEquals(0, run(context, "VPLMIntegDeleteVPLMReference", "mxMain"));
        assertNull(context.getStore().object("3.5"));
        Context mappedElsewhere = context("RELTYPE=Part Specification", "OBJECTID=3.4", "TOOBJECTID=3.2");
        assertEquals(0, run(mappedElsewhere, "VPLMIntegDeleteVPLMReference", "mxMain"));
        assertNotNull(mappedElsewhere.getStore().object("3.2"));
        Context vplm = context(environment);
        vplm.setApplication("VPLM");
        assertEquals(0, run(vplm, "VPLMIntegDeleteVPLMReference", "mxMain"));
        assertNotNull(vplm.getStore().object("3.5"));
    }

    @Test
    void deleteTriggerWithoutAReferenceToDeleteEndsItsTransaction() throws Exception
    {
        // For both anchors nothing is deleted, the trigger returns 0 and the context ends with no
        // transaction active.
        for (String anchor : new String[] { "2.4", "9.99" })
        {
            Context context = context("RELTYPE=Part Specification", "OBJECTID=3.4", "TOOBJECTID=" + anchor);
            assertEquals(0, run(context, "VPLMIntegDeleteVPLMReference", "mxMain"));
            assertEquals(false, context.isTransactionActive(), anchor);
        }
    }

    @Test
    void deletingTheReferenceTakesItsUncontrolledReps() throws Exception
    {
        Context context = context("TOOBJECTID=3.5", "USER=creator");
        // The arguments are object id, two empty strings and relationship type; 3.5 and 3.6 are
        // removed while 3.7 stays.
        assertEquals(0, run(context, TRANSFER, "deleteVPMReference", "3.4", "", "", "Part Specification"));
        assertEquals(Arrays.asList(null, null, "3.7"), Arrays.asList(context.getStore().object("3.5"), context.getStore().object("3.6"),
            context.getStore().object("3.7").id));
        Context mappedTwice = context("TOOBJECTID=3.2", "USER=creator");
        // A reference mapped to more than one object is kept: the call throws and the same text is
        // left as a warning notice.
        MatrixException e = assertThrows(MatrixException.class,
            () -> run(mappedTwice, TRANSFER, "deleteVPMReference", "3.1", "", "", "Part Specification"));
        assertEquals("The VPLM reference is mapped to more than one object and is kept.", e.getMessage());
        assertEquals(Collections.singletonList("warning: " + e.getMessage()), mappedTwice.getNotices());
    }

    @Test
    void transferPutsTheReferenceAndItsRepsUnderVPLMControlOnce() throws Exception
    {
        Context context = context("TOOBJECTID=3.5", "EVENT=Connect", "USER=creator");
        assertEquals(0, run(context, TRANSFER, "transferVPMControl", "3.4", "", "", "Part Specification"));
        // The reference and both reps end with V_isVPLMControlled set to TRUE.
        for (String id : new String[] { "3.5", "3.6", "3.7" })
        {
            assertEquals("TRUE", attribute(context, id, "V_isVPLMControlled"), id);
        }
        // Transferring the already controlled part is refused with an exception.
        MatrixException e = assertThrows(MatrixException.class, () -> run(context("TOOBJECTID=2.2", "EVENT=Connect"), TRANSFER,
            "transferVPMControl", "2.1", "", "", "Part Specification"));
        assertEquals("Connect refused: Part is controlled by VPLM.", e.getMessage());
    }

    @Test
    void transferTriggersWithoutAReferenceEndTheirTransactionAndRestoreTheVault() throws Exception
    {
        // For both methods, an anchor without a reference returns 0 with the vault back at
        // eService Production and no transaction active.
        for (String method : new String[] { "deleteVPMReference", "transferVPMControl" })
        {
            Context context = context("TOOBJECTID=2.4", "EVENT=Connect", "USER=creator");
            assertEquals(0, run(context, TRANSFER, method, "3.4", "", "", "Part Specification"));
            assertEquals(Arrays.asList("eService Production", false), Arrays.asList(context.getVault(), context.isTransactionActive()), method);
        }
    }

    @Test
    void dottedIdIsSynchronizedByItsPLMID() throws Exception
    {
        Context context = context();
        // Options given as NAME=VALUE pairs joined by & show up in the notice as a bracketed list,
        // and 3.1 and 31 give the same notice.
        assertEquals(0, run(context, "VPLMIntegSyncWithMatrix", "execute", "3.1", "", "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false"));
        assertEquals(Collections.singletonList("sync: Synchronized 31 with " + OPTIONS), context.getNotices());
        Context plmid = context();
        assertEquals(0, run(plmid, "VPLMIntegSyncWithMatrix", "execute", "31", "", "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false"));
        assertEquals(Collections.singletonList("sync: Synchronized 31 with " + OPTIONS), plmid.getNotices());
        // An unknown id throws, with the store's error at the end of the message.
        MatrixException e = assertThrows(MatrixException.class, () -> run(context(), "VPLMIntegSyncWithMatrix", "execute", "999", "", "SYNC_DEPTH=1"));
        assertTrue(e.getMessage().endsWith("ERROR: 999 is not in the store"), e.getMessage());
    }

    @Test
    void releaseOfAMappedObjectSynchronizesIt() throws Exception
    {
        for (String program : new String[] { "VPLMIntegConfigPartSyncOnRelease", "VPLMIntegSyncWithMatrixWrapperForECO" })
        {
            Context released = context("NEXTSTATE=RELEASED");
            assertEquals(0, run(released, program, "mxMain", "3.2"));
            // The depth in the notice depends on the program, e.g. for ConfigPartSyncOnRelease,
            // replace turns "SYNC_DEPTH=1," into "SYNC_DEPTH=-1,", while the ECO wrapper keeps 1.
            String depth = program.endsWith("ECO") ? "1" : "-1";
            assertEquals(Collections.singletonList("sync: Synchronized 32 with " + OPTIONS.replace("=1,", "=" + depth + ",")),
                released.getNotices(), program);
            // FROZEN still returns 0 but leaves no notice.
            Context frozen = context("NEXTSTATE=FROZEN");
            assertEquals(0, run(frozen, program, "mxMain", "3.2"));
            assertEquals(Collections.emptyList(), frozen.getNotices(), program);
        }
    }

    @Test
    void changeOrderReleaseRevisesAndSynchronizesTheNewRevision() throws Exception
    {
        Context context = context();
        // Run on 3.1, the program makes 3.2 RELEASED, creates revision B (found through next.id)
        // and synchronizes that new revision with two more options.
        assertEquals(0, run(context, "VPLMIntegReviseAndSyncForECORelease", "mxMain", "3.1"));
        assertEquals("RELEASED", mql(context, "print bus $1 select current dump", "3.2"));
        String newRevision = mql(context, "print bus $1 select next.id dump", "3.1");
        assertEquals("B", mql(context, "print bus $1 select revision dump", newRevision));
        assertEquals(Collections.singletonList("sync: Synchronized " + newRevision + " with [SYNC_DEPTH=1, SYNC_AND_TRANSFER=No,"
            + " ODTMODE=false, RESOURCE_URL=\"\", DETAILED_REPORT=false]"), context.getNotices());
        Context unknown = context();
        // An unknown id throws and leaves no transaction active.
        assertThrows(MatrixException.class, () -> run(unknown, "VPLMIntegReviseAndSyncForECORelease", "mxMain", "99"));
        assertEquals(false, unknown.isTransactionActive());
    }

    @Test
    void synchronizationAnswersTheEnginesResultMap() throws Exception
    {
        // execute takes a packed map and executeFromODT takes NAME=VALUE strings, and both answer
        // equal maps; a failure comes back in the map as OPERATION_STATUS false with
        // ERROR_MESSAGE, not as an exception.
        Map result = (Map) run(context(), "VPLMIntegSyncWithVPLM", "execute", packed("ROOTID", "3.1", "SYNC_DEPTH", "1"));
        assertEquals("true", result.get("OPERATION_STATUS"));
        assertEquals(result, run(context(), "VPLMIntegSyncWithVPLM", "executeFromODT", "ROOTID=3.1", "SYNC_DEPTH=1"));
        Map failed = (Map) run(context(), "VPLMIntegSyncWithVPLM", "executeFromODT", "ROOTID=9", "SYNC_DEPTH=1");
        assertEquals("false", failed.get("OPERATION_STATUS"));
        assertEquals("ERROR: root 9 is not in the store", failed.get("ERROR_MESSAGE"));
    }

    /** The ROOTID that emxVPMSyncAutomationFromEnterprise synchronized, null when none. */
    private static String synchronizedRoot(String ignoredPolicies, String... environment) throws Exception
    {
        Context context = context(environment);
        assertEquals(0, run(context, "emxVPMSyncAutomationFromEnterprise", "mxMain", ignoredPolicies, "Part Specification"));
        String notices = String.join("", context.getNotices());
        // The pattern keeps the ROOTID value up to the next comma or brace, e.g. "{ROOTID=3.1,
        // SYNC_DEPTH=1}" gives 3.1; no notice means no synchronization.
        return notices.isEmpty() ? null : notices.replaceAll(".*ROOTID=([^,}]*).*", "$1");
    }

    @Test
    void automationSynchronizesTheSubjectOfTheEvent() throws Exception
    {
        // With both ID and OBJECTID set, the root is the ID value; for a connection attribute
        // change it is FROMOBJECTID, and for a Revision of p.2 it is p.2b.
        assertEquals("3.1", synchronizedRoot("Ignored", "ID=3.1", "OBJECTID=3.2", "EVENT=Modify"));
        assertEquals("3.1", synchronizedRoot("Ignored", "OBJECTID=3.4", "FROMOBJECTID=3.1", "EVENT=ModifyAttribute",
            "ATTRNAME=Sequence Order"));
        assertEquals("p.2b", synchronizedRoot("Ignored", "OBJECTID=p.2", "EVENT=Revision"));
        // The policy in the first argument stops synchronization of 3.1, and an EBOM Connect
        // carrying POLICY=EC Part gives none either.
        assertNull(synchronizedRoot("EC Part", "OBJECTID=3.1", "EVENT=Modify"));
        assertNull(synchronizedRoot("Ignored", "OBJECTID=3.1", "EVENT=Connect", "CONNECTION=From", "RELTYPE=EBOM", "POLICY=EC Part"));
    }

    @Test
    void resolvedStructureIsGeneratedAndTheContextRestored() throws Exception
    {
        Context context = context();
        context.setApplication("ENG");
        // Printed output is captured and System.out is put back in finally, so a failing run still
        // restores it.
        PrintStream standardOutput = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            assertEquals(0, run(context, "VPLMIntegGenerateResolvedVPLM", "generateResolvedVPLM", "3.10"));
        }
        finally
        {
            System.setOut(standardOutput);
        }
        assertTrue(printed.toString().contains("Resolved Product Structure generated: resolved-3.10"), printed.toString());
        // After the run the vault is eService Production, the application is still ENG and no
        // transaction is active.
        assertEquals(Arrays.asList("eService Production", "ENG", false),
            Arrays.asList(context.getVault(), context.getApplication(), context.isTransactionActive()));
    }
}
