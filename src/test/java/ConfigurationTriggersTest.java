/*
 * Tests the configuration check triggers. Each check runs the mxMain of a
 * VPLMIntegCfg...CheckTrigger program on an id from the test store and turns the outcome into one
 * string: the returned code followed by the notices left on the context. A refused event reads as
 * 1 plus an error notice, and an allowed one as 0 alone. A failed configuration query surfaces as
 * a thrown MatrixException.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.util.MatrixException;

class ConfigurationTriggersTest extends ProgramTest
{
    /** Runs mxMain of the trigger on the argument and answers its notices after its return value. */
    private static String check(String trigger, String arg) throws Exception
    {
        // Each call gets a new context on the test store, so neither notices nor changes from an
        // earlier check reach this one.
        Context context = context();
        // The trigger name goes between a fixed prefix and suffix, e.g. ModelDelete gives
        // VPLMIntegCfgModelDeleteCheckTrigger.
        Object returned = run(context, "VPLMIntegCfg" + trigger + "CheckTrigger", "mxMain", arg);
        // The return value is joined to the notices with no separator, so a return of 1 and one
        // notice give "1error: ...".
        return returned + String.join("", context.getNotices());
    }

    @Test
    void publishedFeatureKeepsOnlyAPublishableType() throws Exception
    {
        // cf.1 is refused, and its VPLM counterpart is named on a second line; cf.2 keeps a
        // publishable type and passes.
        assertEquals("1error: The configuration feature CF-marketing is published in VPLM and its new type can not be"
            + " published:\nPLMCfgFeature CF-marketing-plm", check("ConfigFeatureChangeType", "cf.1"));
        assertEquals("0", check("ConfigFeatureChangeType", "cf.2"));
    }

    @Test
    void publishedFeatureCannotBeDeleted() throws Exception
    {
        assertEquals("1error: The configuration feature CF-option is published in VPLM and can not be deleted:"
            + "\nPLMCfgFeature CF-option-plm", check("ConfigFeatureDelete", "cf.2"));
        assertEquals("0", check("ConfigFeatureDelete", "cf.3"));
    }

    @Test
    void featureIsNeverRevised() throws Exception
    {
        // cf.3 passes the delete check above, yet its revision is still refused.
        assertEquals("1error: The Configuration feature CF-free can not be revised.", check("ConfigFeatureRevise", "cf.3"));
    }

    @Test
    void modelWithASerialCannotBeDeleted() throws Exception
    {
        assertEquals("1error: The model M-serial has a serial in VPLM and can not be deleted.", check("ModelDelete", "m.1"));
        assertEquals("0", check("ModelDelete", "m.2"));
    }

    @Test
    void modelThatAnInstanceMirrorsCannotBeDeleted() throws Exception
    {
        String blocked = "1error: The model M-serial is the template of an instance in VPLM and can not be deleted.";
        // Both mt.1 and mt.2 lead to M-serial and get the same refusal; only mt.3 passes.
        assertEquals(blocked, check("ModelTemplateDelete", "mt.1"));
        assertEquals(blocked, check("ModelTemplateDelete", "mt.2"));
        assertEquals("0", check("ModelTemplateDelete", "mt.3"));
    }

    @Test
    void failedConfigurationQueryIsThrownWithItsMessage()
    {
        // An id the store lacks makes the query fail, and the exception carries the store's
        // message after the fixed prefix.
        MatrixException e = assertThrows(MatrixException.class, () -> check("ModelTemplateDelete", "unknown"));
        assertEquals("A configuration query failed. 'unknown' does not exist", e.getMessage());
    }

    @Test
    void publishedProductConfigurationCannotBeDeleted() throws Exception
    {
        assertEquals("1error: The product configuration is published in VPLM as cfg.1 and can not be deleted.",
            check("ProductConfigDelete", "pc.1"));
        assertEquals("0", check("ProductConfigDelete", "pc.2"));
    }

    @Test
    void productDeletionStopsAtEachOfItsThreeChecks() throws Exception
    {
        // p.1, p.2 and p.3 each fail a different one of the three checks and so each gets its own
        // message; p.4 passes all of them.
        assertEquals("1error: The product is published in VPLM as prd-00001 and can not be deleted.", check("ProductDelete", "p.1"));
        assertEquals("1error: The product has a next major revision and can not be deleted.", check("ProductDelete", "p.2"));
        assertEquals("1error: A product build of the product has a serialized inclusion rule in VPLM, so the product can not be"
            + " deleted.", check("ProductDelete", "p.3"));
        assertEquals("0", check("ProductDelete", "p.4"));
    }

    @Test
    void featureListKeepsCreatedPublishedAndRootFeatures() throws Exception
    {
        assertEquals("1error: The feature LIN-created is published in VPLM and can not be removed from the product.",
            check("ProductFeatureListDelete", "pfl.1"));
        // Here the feature is named by its VPLM type and name, not by a plain name as for pfl.1.
        assertEquals("1error: The feature PLMCfgFeature EQ-plm is published in VPLM and can not be removed from the product.",
            check("ProductFeatureListDelete", "pfl.2"));
        assertEquals("1error: The feature CF-free belongs to the published root product PR-spec and can not be removed from it.",
            check("ProductFeatureListDelete", "pfl.3"));
        assertEquals("1error: The feature CF-option is published in VPLM and can not be removed from the product.",
            check("ProductFeatureListDelete", "pfl.6"));
        assertEquals("0", check("ProductFeatureListDelete", "pfl.4"));
        // For pfl.5 and pfl.7 the exception holds only the prefix, with no store message after it;
        // the connection id is passed as the assertion message so a failure tells which one broke.
        for (String connection : Arrays.asList("pfl.5", "pfl.7"))
        {
            MatrixException e = assertThrows(MatrixException.class, () -> check("ProductFeatureListDelete", connection));
            assertEquals("A configuration query failed.", e.getMessage(), connection);
        }
    }

    @Test
    void publishedProductLineCannotBeDeleted() throws Exception
    {
        assertEquals("1error: The product line is published in VPLM as pl-00001 and can not be deleted.", check("ProductLineDelete", "pl.1"));
        assertEquals("0", check("ProductLineDelete", "pl.2"));
    }

    @Test
    void serializedProductStaysOnAPublishedProductLine() throws Exception
    {
        for (String event : Arrays.asList("added to", "removed from"))
        {
            // Adding and removing use two triggers but one wording, with the event phrase put into
            // the message; lm.1 carries the serialized M-serial, and lm.2 passes.
            String trigger = event.equals("added to") ? "ProductLineModelsCreate" : "ProductLineModelsDelete";
            assertEquals("1error: The product line pl-00001 is published in VPLM: the product M-serial, which has a serial, can not be "
                + event + " it.", check(trigger, "lm.1"));
            assertEquals("0", check(trigger, "lm.2"));
        }
    }
}
