/*
 * Tests programs with plain results: the clone history trigger, the table edit and column for a
 * connection's isVPMVisible, and triggers that allow the events they get. Each test runs a method
 * on a context over the test store. It then checks the returned value, the store's text or an
 * attribute read back through MQL.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;

class PlainProgramsTest extends ProgramTest
{
    @Test
    void cloneGetsItsHistoryLineInTheSavedStore() throws Exception
    {
        // The saved store must hold the history line on 1.2 that names the source as Part P1 A,
        // built from TYPE, NAME and REVISION.
        Context context = context("TYPE=Part", "NAME=P1", "REVISION=A", "NEWNAME=P1-copy", "NEWREV=A");
        assertEquals(0, run(context, "VPLMIntegSetVPMCloneHistory", "mxMain"));
        File saved = File.createTempFile("store", ".txt");
        context.save(saved.getPath());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("history|1.2|clone - cloned from: Part P1 A\n"));
        // When the test has opened a transaction, the program returns 0 and leaves that
        // transaction active.
        context.start(true);
        assertEquals(0, run(context, "VPLMIntegSetVPMCloneHistory", "mxMain"));
        assertTrue(context.isTransactionActive(), "the caller's transaction is left to the caller");
    }

    @Test
    void unknownCloneReturnsOneAndLeavesTheStore() throws Exception
    {
        // NEWNAME P9 matches no clone, so the program returns 1 and the store's text is unchanged.
        Context context = context("TYPE=Part", "NAME=P1", "REVISION=A", "NEWNAME=P9", "NEWREV=A");
        String before = context.getStore().toText();
        assertEquals(1, run(context, "VPLMIntegSetVPMCloneHistory", "mxMain"));
        assertEquals(before, context.getStore().toText());
    }

    @Test
    void tableEditSetsTheConnectionsVisibility() throws Exception
    {
        Context context = context();
        // The edit reads relId and New Value from paramMap and answers Boolean TRUE.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("relId", "9.1");
        paramMap.put("New Value", "FALSE");
        assertEquals(Boolean.TRUE, run(context, "VPLMIntegUpdateIsVPMVisible", "updateIsVPMVisible", packed("paramMap", paramMap)));
        assertEquals("FALSE", mql(context, "print connection $1 select $2 dump", "9.1", "attribute[isVPMVisible]"));
    }

    @Test
    void tableColumnAnswersOneValueARowInRowOrder() throws Exception
    {
        MapList rows = new MapList();
        // A row without id[connection] and an unknown id each give an empty string, so the answer
        // has one value per row, in row order.
        for (String relId : new String[] { "9.2", null, "9.1", "unknown" })
        {
            rows.add(relId == null ? new HashMap<String, String>() : Collections.singletonMap("id[connection]", relId));
        }
        Object values = run(context(), "VPLMIntegUpdateIsVPMVisible", "getIsVPMVisible", packed("objectList", rows));
        assertEquals(Arrays.asList("FALSE", "", "TRUE", ""), values);
    }

    @Test
    void programsThatAllowEveryEventReturnZero() throws Exception
    {
        for (String program : new String[] { "VPLMIntegCfgLogicalFeatureChangeTypeCheckTrigger",
            "VPLMIntegCfgLogicalFeatureDeleteCheckTrigger", "VPLMIntegCfgLogicalFeatureReviseCheckTrigger",
            "VPLMIntegCfgRelLogicalFeaturesDeleteCheckTrigger", "VPLMIntegCfgRelLogicalFeaturesModifyAttributeCheckTrigger",
            "VPLMIntegReqMgmtActionTrigger", "VPLMIntegVPLMReqMgmtLifecycleTrigger" })
        {
            // The program name is the failure message.
            assertEquals(0, run(context(), program, "mxMain", "1.1"), program);
        }
    }
}
