/*
 * Feeds raw answer strings straight to the parsers and checks the models they build. It covers
 * which JSON flag becomes which status, how arrays are joined or kept, and what a missing key
 * leaves behind. It also checks when malformed JSON gives null instead of a model. Every call uses
 * a new parser instance, so no state carries from one parse to the next.
 */
package com.fenlerel.driver.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.driver.models.ArrivalAlertsModel;
import com.fenlerel.driver.models.GetAppUpdateInfoModel;
import com.fenlerel.driver.models.KmReaderModel;
import com.fenlerel.driver.models.LanguageModel;
import com.fenlerel.driver.models.SuccessModel;
import com.fenlerel.driver.models.TallyModel;

import org.junit.Test;

/** The parsers' success and error branches, missing keys and bad JSON, as the app reads them. */
public class ParsersTest {

    @Test
    public void readingAnswersSucceedOnErrFalseAndBadJsonGivesNoModel() {
        // KMReaderParser copies "err" into status, so err false reads as isStatus false and err
        // true as true. A non-JSON answer such as "<html>" yields null rather than a model.
        KmReaderModel ok = (KmReaderModel) new KMReaderParser().parse("{\"err\":false,\"message\":\"Saved\"}");
        assertFalse(ok.isStatus());
        assertEquals("Saved", ok.getMessage());
        assertTrue(new KMReaderParser().parse("{\"err\":true,\"message\":\"KM missing\"}").isStatus());
        assertNull(new KMReaderParser().parse("<html>"));
    }

    @Test
    public void successAnswersCarryTheirOutputAsMessage() {
        // IsError maps to isError and Output to the message. A non-JSON answer still yields a
        // SuccessModel, with isError false and message null.
        SuccessModel model = (SuccessModel) new SuccessParser().parse("{\"IsError\":true,\"Output\":\"no trip\"}");
        assertTrue(model.isError());
        assertEquals("no trip", model.getMessage());
        SuccessModel bad = (SuccessModel) new SuccessParser().parse("error");
        assertFalse(bad.isError());
        assertNull(bad.getMessage());
        assertEquals("done", new SuccessOfflineParser().parse("{\"Output\":\"done\"}").getMessage());
    }

    @Test
    public void arrivalStudentIdsAreJoinedAndAMissingKeyMeansNoUpdate() {
        // The StudentIds array [12,7,30] is joined in order with commas into "12,7,30". updateInfo
        // is 1 when the key is present and 0 when it is absent.
        ArrivalAlertsModel model = (ArrivalAlertsModel) new StudentIdsParser().parse("{\"StudentIds\":[12,7,30]}");
        assertEquals("12,7,30", model.getStudentIds());
        assertEquals(1, model.getUpdateInfo());
        assertEquals(0, ((ArrivalAlertsModel) new StudentIdsParser().parse("{}")).getUpdateInfo());
    }

    @Test
    public void tallyRecordsKeepTheirLocalesAndABadRecordDropsTheList() {
        // A single record keeps its RFID, its display flag and its localized names, here the Hindi
        // name under lang "hi".
        TallyModel model = (TallyModel) new TallyParser().parse("[{\"Id\":\"101\",\"StudentName\":\"Asha\",\"RFID\":\"0001112223\","
                + "\"toDisplay\":true,\"StudentName_locale\":[{\"lang\":\"hi\",\"Name\":\"आशा\"}]}]");
        TallyModel record = model.getmTallyModelModels().get(0);
        assertEquals("0001112223", record.getRFID());
        assertTrue(record.isToDisplay());
        assertEquals("hi", record.getStudentNameLocaleModels().get(0).getLang());
        // An empty array gives a model whose list is null. So does an array with a non-object
        // element (5), which discards the record parsed before it as well.
        assertNull(((TallyModel) new TallyParser().parse("[]")).getmTallyModelModels());
        assertNull(((TallyModel) new TallyParser().parse("[{\"Id\":\"1\"}, 5]")).getmTallyModelModels());
    }

    @Test
    public void localesAndUpdateInfoKeepDefaultsForMissingKeys() {
        // The second locale has no "checked" key and reads as false. A record without Locales
        // leaves the list null, and an empty array leaves _id null.
        LanguageModel languages = (LanguageModel) new LanguageParser().parse(
                "[{\"_id\":\"BR-01\",\"Locales\":[{\"code\":\"en\",\"checked\":true},{\"code\":\"hi\"}]}]");
        assertEquals("BR-01", languages.get_id());
        assertTrue(languages.getLocalsModels().get(0).isChecked());
        assertFalse(languages.getLocalsModels().get(1).isChecked());
        assertNull(((LanguageModel) new LanguageParser().parse("[{\"_id\":\"BR-02\"}]")).getLocalsModels());
        assertNull(((LanguageModel) new LanguageParser().parse("[]")).get_id());

        // Only updateApp is present, so forceToUpdate keeps its default of false.
        GetAppUpdateInfoModel update = new GetAppUpdateInfoParser().parse("{\"updateApp\":true}");
        assertTrue(update.isUpdate());
        assertFalse(update.isForceToUpdate());
    }
}
