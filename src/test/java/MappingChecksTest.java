/*
 * Tests the checks that keep objects mapped to VPLM from changing outside the synchronization: the
 * EBOM connection trigger, the attribute, file-removal and VPLM-control checks, the delete trigger
 * run from the VPLM application, and the command-access and form-field programs. Each test builds
 * a context on the test store from trigger environment pairs and runs one program method. It then
 * compares the return value and notices, an exception message, the store's objects or an attribute
 * read back through MQL. Two settings are turned on through Java system properties, which override
 * the environment.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.util.MatrixException;

class MappingChecksTest extends ProgramTest
{
    /**
     * Both EBOM connections end at 2.4; the controlled one starts at 2.1, which messages call
     * P-controlled, and the free one starts at 2.6.
     */
    private static final String EBOM = "VPLMIntegEBOMAttrModifCheckTrigger";
    private static final String[] EBOM_OF_CONTROLLED_PART = { "RELID=2.5", "RELTYPE=EBOM", "FROMOBJECTID=2.1", "TOOBJECTID=2.4" };
    private static final String[] EBOM_OF_FREE_PART = { "RELID=2.9", "RELTYPE=EBOM", "FROMOBJECTID=2.6", "TOOBJECTID=2.4" };

    /**
     * A system property lives on past the test that set it, so both settings are cleared here and
     * each test starts with them off.
     */
    @AfterEach
    void settingsOff()
    {
        System.clearProperty("VPLMINTEG_RELEASED_CHECK");
        System.clearProperty("VPLMINTEG_PUEECO_SYNC");
    }

    private static Context context(String[] environment, String... more) throws Exception
    {
        // Copies the fixed pairs first and the extra ones after them, e.g. EBOM_OF_CONTROLLED_PART
        // plus EVENT=Connect gives five pairs in that order.
        String[] all = new String[environment.length + more.length];
        System.arraycopy(environment, 0, all, 0, environment.length);
        System.arraycopy(more, 0, all, environment.length, more.length);
        return context(all);
    }

    /** What the program returned, then its notices. */
    private static String outcome(Context context, String program, String method, String... args) throws Exception
    {
        // The returned value is written as text and followed directly by the notices, e.g. 0 with
        // no notice reads "0".
        return run(context, program, method, args) + String.join("", context.getNotices());
    }

    @Test
    void visibleConnectionUnderControlledPartIsFrozenOutsideSynchronization() throws Exception
    {
        // The expected text, double space included, must match the program's notice exactly.
        assertEquals("1error:  refused: P-controlled A is controlled by VPLM.",
            outcome(context(EBOM_OF_CONTROLLED_PART, "EVENT=Disconnect"), EBOM, "mxMain"));
        // The same Disconnect passes once VPLMInteg-DuringSyncExecution is true in the
        // environment.
        assertEquals("0", outcome(context(EBOM_OF_CONTROLLED_PART, "EVENT=Disconnect", "VPLMInteg-DuringSyncExecution=true"), EBOM, "mxMain"));
    }

    @Test
    void mappedConnectionAttributeAndVisibilityAreLocked() throws Exception
    {
        String blocked = "1error: Modify attribute refused: P-controlled A is controlled by VPLM.";
        // Find Number and isVPMVisible are refused on the controlled part's connection and Comment
        // is not, while Find Number under the free part 2.6 goes through.
        assertEquals(blocked, outcome(context(EBOM_OF_CONTROLLED_PART, "EVENT=ModifyAttribute", "ATTRNAME=Find Number"), EBOM,
            "verifyAttributeModification"));
        assertEquals(blocked, outcome(context(EBOM_OF_CONTROLLED_PART, "EVENT=ModifyAttribute", "ATTRNAME=isVPMVisible"), EBOM,
            "verifyAttributeModification"));
        assertEquals("0", outcome(context(EBOM_OF_CONTROLLED_PART, "EVENT=ModifyAttribute", "ATTRNAME=Comment"), EBOM,
            "verifyAttributeModification"));
        assertEquals("0", outcome(context(EBOM_OF_FREE_PART, "EVENT=ModifyAttribute", "ATTRNAME=Find Number"), EBOM,
            "verifyAttributeModification"));
    }

    @Test
    void newStructureConnectionUnderControlledPartIsHidden() throws Exception
    {
        // setVPMVisible returns 0 in both cases and writes isVPMVisible on the new connection:
        // FALSE under the controlled part, TRUE under the free one.
        Context controlled = context(EBOM_OF_CONTROLLED_PART, "EVENT=Connect");
        assertEquals(0, run(controlled, EBOM, "setVPMVisible"));
        assertEquals("FALSE", mql(controlled, "print connection $1 select $2 dump", "2.5", "attribute[isVPMVisible]"));
        Context free = context(EBOM_OF_FREE_PART, "EVENT=Connect");
        assertEquals(0, run(free, EBOM, "setVPMVisible"));
        assertEquals("TRUE", mql(free, "print connection $1 select $2 dump", "2.9", "attribute[isVPMVisible]"));
    }

    @Test
    void mappingAControlledPartHidesItsStructure() throws Exception
    {
        // The trigger runs on the Part Specification connection (2.3 or 2.8), but the value
        // checked is on the EBOM connection below its from part (2.5 or 2.9).
        Context controlled = context("RELID=2.3", "RELTYPE=Part Specification", "FROMOBJECTID=2.1", "TOOBJECTID=2.2", "EVENT=Connect");
        assertEquals(0, run(controlled, EBOM, "setIsVPMVisible"));
        assertEquals("FALSE", mql(controlled, "print connection $1 select $2 dump", "2.5", "attribute[isVPMVisible]"));
        Context free = context("RELID=2.8", "RELTYPE=Part Specification", "FROMOBJECTID=2.6", "TOOBJECTID=2.7", "EVENT=Connect");
        assertEquals(0, run(free, EBOM, "setIsVPMVisible"));
        assertEquals("TRUE", mql(free, "print connection $1 select $2 dump", "2.9", "attribute[isVPMVisible]"));
    }

    @Test
    void structureOfA3DPartOrOfADesignWithAMappedChildIsRefused() throws Exception
    {
        assertEquals("1error: Connect refused: P-controlled A is a 3D part in VPLM.",
            outcome(context(EBOM_OF_CONTROLLED_PART, "EVENT=Connect"), EBOM, "checkProductType"));
        // This context gives only the two ends and the event; connecting the mapped P-controlled
        // under P-design (2.12) is refused.
        assertEquals("1error: Connect refused: P-controlled A is mapped to VPLM and P-design A is a design structure.",
            outcome(context("FROMOBJECTID=2.12", "TOOBJECTID=2.1", "EVENT=Connect"), EBOM, "checkProductType"));
        assertEquals("0", outcome(context(EBOM_OF_FREE_PART, "EVENT=Connect"), EBOM, "checkProductType"));
    }

    @Test
    void mappedAttributesOfAControlledPartAreLocked() throws Exception
    {
        String program = "VPLMIntegModifyAttributeCheckTrigger";
        // The arguments are object id, attribute name and event. For ChangeName the refusal names
        // Name although the attribute argument is empty, and an empty object id gives 1 with no
        // notice.
        assertEquals("1error: The attribute Weight is controlled by VPLM and can not be modified.",
            outcome(context(), program, "mxMain", "2.1", "Weight", "ModifyAttribute"));
        assertEquals("1error: The attribute Name is controlled by VPLM and can not be modified.",
            outcome(context(), program, "mxMain", "2.1", "", "ChangeName"));
        assertEquals("0", outcome(context(), program, "mxMain", "2.1", "Comment", "ModifyAttribute"));
        assertEquals("1", outcome(context(), program, "mxMain", "", "Weight", "ModifyAttribute"));
    }

    @Test
    void releasedReferenceLocksMappedAttributesWhenItsCheckIsOn() throws Exception
    {
        String program = "VPLMIntegModifyAttributeCheckTrigger";
        // Material Category on 2.15 can be changed while the released check is off and is refused
        // once VPLMINTEG_RELEASED_CHECK is true.
        assertEquals("0", outcome(context(), program, "mxMain", "2.15", "Material Category", "ModifyAttribute"));
        System.setProperty("VPLMINTEG_RELEASED_CHECK", "true");
        assertEquals("1error: The attribute Material Category is mapped to a released VPLM reference and can not be modified.",
            outcome(context(), program, "mxMain", "2.15", "Material Category", "ModifyAttribute"));
    }

    @Test
    void visibilityOfAPartUnderAControlledParentIsLocked() throws Exception
    {
        String program = "VPLMIntegModifyAttributeCheckTrigger";
        // 2.4 sits below the controlled part 2.1 and is refused with 1 and no notice; 2.6 starts
        // the free connection and passes.
        assertEquals("1", outcome(context(), program, "mxMain", "2.4", "isVPMVisible", "ModifyAttribute"));
        assertEquals("0", outcome(context(), program, "mxMain", "2.6", "isVPMVisible", "ModifyAttribute"));
    }

    @Test
    void configuredPartUnderPUEECOSynchronizationOnlyLocksItsVisibility() throws Exception
    {
        String program = "VPLMIntegModifyAttributeCheckTrigger";
        // With PUE ECO synchronization on, the configured part 2.22 refuses a visibility change
        // but lets Weight through, which 2.1 refuses.
        System.setProperty("VPLMINTEG_PUEECO_SYNC", "true");
        assertEquals("1error: The attribute isVPMVisible of a configured part is controlled by VPLM and can not be modified.",
            outcome(context(), program, "mxMain", "2.22", "isVPMVisible", "ModifyAttribute"));
        assertEquals("0", outcome(context(), program, "mxMain", "2.22", "Weight", "ModifyAttribute"));
    }

    @Test
    void fileOfAVPLMImageCannotBeRemoved() throws Exception
    {
        String program = "VPLMIntegRemoveFileCheckTrigger";
        // The arguments are object id, file path and format; a file named after the object's image
        // is refused by a thrown exception rather than a return code.
        MatrixException e = assertThrows(MatrixException.class,
            () -> run(context(), program, "mxMain", "2.1", "/files/P-controlled-img.jpg", "generic"));
        assertEquals("Disconnect refused: P-controlled-img is controlled by VPLM.", e.getMessage());
        assertEquals(0, run(context(), program, "mxMain", "2.1", "/files/other.jpg", "generic"));
        // With an Image Holder Disconnect in the environment, the other file still returns 0.
        assertEquals(0, run(context("EVENT=Disconnect", "CONNECTION=To", "RELTYPE=Image Holder", "OBJECTID=2.1"), program, "mxMain",
            "2.1", "/files/other.jpg", "generic"));
        // A single argument makes the call fail with a MatrixException whose cause is an
        // IllegalArgumentException.
        e = assertThrows(MatrixException.class, () -> run(context(), program, "mxMain", "2.1"));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    @Test
    void controlledObjectKeepsItsRevisionsItsLifeAndItsMapping() throws Exception
    {
        String program = "VPLMIntegVPLMControlCheckTrigger";
        // Each row holds the event pair, the word that starts the refusal and, for Disconnect
        // only, two more pairs; e.g. {EVENT=Revision, Revise} expects "Revise refused: Part is
        // controlled by VPLM.".
        for (String[] event : new String[][] { { "EVENT=Revision", "Revise" }, { "EVENT=Delete", "Delete" },
            { "EVENT=Disconnect", "Disconnect", "CONNECTION=From", "RELTYPE=Part Specification" } })
        {
            // A four-entry row gives the event and the pairs at indexes 2 and 3, skipping the
            // refusal word at index 1.
            String[] environment = event.length == 2 ? new String[] { event[0] } : new String[] { event[0], event[2], event[3] };
            MatrixException e = assertThrows(MatrixException.class, () -> run(context(environment, "OBJECTID=2.1"), program, "mxMain"));
            assertEquals(event[1] + " refused: Part is controlled by VPLM.", e.getMessage());
        }
        // The free part 2.6 can be deleted.
        assertEquals(0, run(context("OBJECTID=2.6", "EVENT=Delete"), program, "mxMain"));
    }

    /** Runs the delete trigger of a Part Specification from the object given to the controlled reference 2.2 in VPLM. */
    private static Context deleteConnectionInVPLM(String fromId, String... environment) throws Exception
    {
        // TOOBJECTID is fixed to 2.2 and the application is set to VPLM before the run; the helper
        // asserts the 0 return itself, so callers only inspect the returned context.
        Context context = context(environment, "RELTYPE=Part Specification", "FROMOBJECTID=" + fromId, "TOOBJECTID=2.2", "USER=creator");
        context.setApplication("VPLM");
        assertEquals(0, run(context, "VPLMIntegDeleteMatrixBOTrigger", "mxMain"));
        return context;
    }

    @Test
    void deletingAConnectionToAControlledReferenceInVPLMRemovesAnUnusedFromObject() throws Exception
    {
        // 2.6 is gone from the store once the connection is deleted.
        assertNull(deleteConnectionInVPLM("2.6").getStore().object("2.6"));
        // 2.7 keeps its incoming Part Specification, which is marked for the synchronization.
        Context kept = deleteConnectionInVPLM("2.7");
        // The mark is the attribute VPLMInteg-UpdateDuringSync on connection 2.8.
        assertEquals("TRUE", mql(kept, "print connection $1 select $2 dump", "2.8", "attribute[VPLMInteg-UpdateDuringSync]"));
    }

    @Test
    void deleteTriggerThatKeepsTheFromObjectStillEndsItsTransaction() throws Exception
    {
        // During synchronization, and for configured 2.22 with PUE ECO on, the from object stays
        // in the store and no transaction is left active; both facts are compared as one list so a
        // failure shows both.
        Context duringSync = deleteConnectionInVPLM("2.6", "VPLMInteg-DuringSyncExecution=true");
        assertEquals(Arrays.asList(false, "2.6"), Arrays.asList(duringSync.isTransactionActive(), duringSync.getStore().object("2.6").id));
        System.setProperty("VPLMINTEG_PUEECO_SYNC", "true");
        Context configured = deleteConnectionInVPLM("2.22");
        assertEquals(Arrays.asList(false, "2.22"), Arrays.asList(configured.isTransactionActive(), configured.getStore().object("2.22").id));
    }

    @Test
    void vpmUserMayLaunchCommandsOnPartsWithoutDesignOrConfiguration() throws Exception
    {
        // isVPMUser is false without the VPLMProjectLeader role and true with it for 2.6; with the
        // role, the design 2.12 and, under PUE ECO, the configured 2.22 give false.
        assertEquals(Boolean.FALSE, run(context(), "VPLMIntegCheckCommandAccess", "isVPMUser", packed("objectId", "2.6")));
        Context context = context();
        context.setRole("VPLMProjectLeader");
        assertEquals(Boolean.TRUE, run(context, "VPLMIntegCheckCommandAccess", "isVPMUser", packed("objectId", "2.6")));
        assertEquals(Boolean.FALSE, run(context, "VPLMIntegCheckCommandAccess", "isVPMUser", packed("objectId", "2.12")));
        System.setProperty("VPLMINTEG_PUEECO_SYNC", "true");
        assertEquals(Boolean.FALSE, run(context, "VPLMIntegCheckCommandAccess", "isVPMUser", packed("objectId", "2.22")));
    }

    @Test
    void cadStructureOnlyForObjectsOutsideVPLMMapping() throws Exception
    {
        String program = "VPLMIntegCheckCommandAccess";
        // allowCreatCADStructure is false for 2.1 and 2.20 and true for 2.13.
        assertEquals(Boolean.FALSE, run(context(), program, "allowCreatCADStructure", packed("objectId", "2.1")));
        assertEquals(Boolean.FALSE, run(context(), program, "allowCreatCADStructure", packed("objectId", "2.20")));
        assertEquals(Boolean.TRUE, run(context(), program, "allowCreatCADStructure", packed("objectId", "2.13")));
    }

    @Test
    void formShowsTheMappedReferencesControl() throws Exception
    {
        for (String[] part : new String[][] { { "2.1", "TRUE" }, { "2.4", "" } })
        {
            // The request map is packed inside the packed argument; 2.1 answers TRUE and 2.4 an
            // empty string.
            Object value = run(context(), "VPLMIntegFieldValues", "getAttrVPMControlledValue",
                packed("requestMap", Collections.singletonMap("objectId", part[0])));
            assertEquals(part[1], value);
        }
    }
}
