/*
 * Builds Part, Category, Offer, SpecValue, Spec and SelectableSpec from small JSON literals and
 * checks the strings and choices they derive. These include cut prices, the preferred datasheet
 * and image, category paths, stock codes, price breaks, joined spec values and numeric bounds. The
 * helpers keep each literal down to the fields under test.
 */
package it.demi.electrodroid.octopart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prices are in USD, the currency CurrencyManager shows with "$" whether or not it has rates. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Apostrophes become double quotes, so literals stay readable, but no value here can contain
     * an apostrophe.
     */
    private static JSONObject json(String s) throws JSONException {
        return new JSONObject(s.replace('\'', '"'));
    }

    /**
     * A minimal part; extra must be empty or start with a comma to add fields.
     */
    private static Part part(String extra) throws JSONException {
        return new Part(json("{'uid':'u1','mpn':'M1','manufacturer':{'uid':'m','name':'M'},"
                + "'brand':{'uid':'b','name':'B'}" + extra + "}"));
    }

    private static String img(String size, String url) {
        return "'" + size + "':{'url':'" + url + "','mimetype':'image/png'}";
    }

    private static SpecMetadata meta(String name, String datatype) throws JSONException {
        return new SpecMetadata(json("{'key':'k','name':'" + name + "','datatype':'" + datatype
                + "','unit':{'name':'farad','symbol':'F'}}"));
    }

    private static String specValue(String datatype, String values, String range) throws JSONException {
        return new SpecValue(json("{'metadata':{'key':'k','name':'n','datatype':'" + datatype
                + "','unit':{'name':'u','symbol':'F'}},'attribution':{},'value':" + values + range
                + "}")).getValueString();
    }

    @Test
    public void partPriceTextIsCutWithoutTrailingDot() throws JSONException {
        Part p = part(",'avg_price_v2':[1234.567,'USD']");
        // getPriceText(5) keeps five characters, 1234., then drops the trailing dot, giving 1234
        // $; a part without avg_price_v2 gives empty text.
        assertEquals("1234.567 $", p.getShortPrice());
        assertEquals("1234 $", p.getPriceText(5));
        assertEquals("", part("").getShortPrice());
    }

    @Test
    public void partDatasheetPrefersPdf() throws JSONException {
        String html = "{'url':'a.html','mimetype':'text/html'}";
        // The PDF wins though listed second; with only HTML that entry is returned, and with none
        // hasDatasheet is false.
        Part p = part(",'datasheets':[" + html + ",{'url':'b.pdf','mimetype':'application/pdf'}]");
        assertEquals("b.pdf", p.getDatasheetPdf().getUrl());
        assertEquals("a.html", part(",'datasheets':[" + html + "]").getDatasheetPdf().getUrl());
        assertFalse(part("").hasDatasheet());
    }

    @Test
    public void partImageFallsBackToSmallerSizes() throws JSONException {
        // The largest size present is chosen: large over small, medium over small, then small
        // alone; no imagesets gives null.
        assertEquals("l", part(",'imagesets':[{" + img("small_image", "s") + ","
                + img("large_image", "l") + "}]").getImageUrl());
        assertEquals("m", part(",'imagesets':[{" + img("small_image", "s") + ","
                + img("medium_image", "m") + "}]").getImageUrl());
        assertEquals("s", part(",'imagesets':[{" + img("small_image", "s") + "}]").getImageUrl());
        assertNull(part("").getImageUrl());
    }

    @Test
    public void partProductUrlNullMeansNone() throws JSONException {
        // A JSON null becomes empty text, not the string null.
        assertEquals("", part(",'external_links':{'product_url':null}").getProductUrl());
        assertEquals("http://x", part(",'external_links':{'product_url':'http://x'}").getProductUrl());
    }

    @Test
    public void categoryPathAndChildQuery() throws JSONException {
        Category c = new Category(json("{'uid':'c1','name':'Resistors','children_uids':['x','y'],"
                + "'ancestor_names':['Electronic Parts','Passive Components']}"));
        // The first flag keeps the first ancestor, dropped when false; the second appends the
        // category's own name.
        assertEquals("Passive Components > Resistors", c.getPath(false, true));
        assertEquals("Electronic Parts > Passive Components", c.getPath(true, false));
        assertEquals("&uid[]=x&uid[]=y", c.getChildUidQuery());
        Category top = new Category(json("{'uid':'c2','name':'Passive','ancestor_names':['Electronic Parts']}"));
        // With one ancestor, dropping the first leaves only the own name.
        assertEquals("Passive", top.getPath(false, true));
        assertEquals("", top.getChildUidQuery());
    }

    @Test
    public void offerStockCodes() throws JSONException {
        // Negative quantities are status codes from -1 to -4; a positive one prints as its number.
        String[] expected = {"Non-stocked", "Yes", "Unknown", "RFQ", "37"};
        int[] quantities = {-1, -2, -3, -4, 37};
        for (int i = 0; i < quantities.length; i++) {
            Offer o = new Offer(json("{'sku':'s','in_stock_quantity':" + quantities[i] + "}"));
            assertEquals(expected[i], o.getStockStatus());
        }
    }

    @Test
    public void offerPriceBreakAndMissingCurrency() throws JSONException {
        Offer o = new Offer(json("{'sku':'s','prices':{'USD':[[1,0.5],[100,0.25]]}}"));
        // The second argument picks a break by index, so 1 is the 100-piece break at 0.25; a
        // currency with no prices falls back to the USD list.
        assertEquals("0.25 $", o.getPrices().getFormattedPrice("USD", 1));
        assertEquals("0.5 $", o.getPrices().getFormattedPrice("EUR", 0));
    }

    @Test
    public void specValueStrings() throws JSONException {
        assertEquals("SMD; THT", specValue("string", "['SMD','THT']", ""));
        // Integer values are cut, so 4.7 gives 4; decimals take a prefix, so 4.7e-6 F becomes 4.7
        // μF, the n/a entry is skipped, and min and max are appended with labels.
        assertEquals("2 F; 4 F", specValue("integer", "[2,4.7]", ""));
        assertEquals("4.7 \u03bcF; 1 \u03bcF (min) 5 \u03bcF (max)",
                specValue("decimal", "[4.7e-6,'n/a']", ",'min_value':1e-6,'max_value':5e-6"));
    }

    @Test
    public void specRangeOnlyForNonStringTypes() throws JSONException {
        Stats stats = new Stats(json("{'min':1,'max':5,'count':3}"));
        // The same stats give a range only for a datatype other than string.
        assertNull(new Spec(meta("Package", "string"), null, stats).getRange());
        assertNotNull(new Spec(meta("C", "decimal"), null, stats).getRange());
    }

    @Test
    public void selectableSpecOrderSelectionAndTruncation() throws JSONException {
        Facets facets = new Facets(json("{'facets':[{'value':'a','count':1},{'value':'b','count':2}]}"));
        SelectableSpec v = new SelectableSpec(meta("Voltage", "string"), facets, null);
        SelectableSpec c = new SelectableSpec(meta("Capacitance", "string"), facets, null);
        ArrayList<SelectableSpec> list = new ArrayList<>(Arrays.asList(v, c));
        // Sorting orders by name, so Capacitance comes before Voltage.
        Collections.sort(list);
        assertEquals(Arrays.asList(c, v), list);

        // selectValue returns the facet's index, or -1 when absent, and a miss keeps the earlier
        // choice b.
        assertEquals(1, v.selectValue("b"));
        assertEquals(-1, v.selectValue("zz"));
        assertEquals("b", v.getSelectedValue());

        Stats stats = new Stats(json("{'min':1.5,'max':4.7,'count':3}"));
        SelectableSpec n = new SelectableSpec(meta("Pins", "integer"), null, stats);
        // An integer spec cuts its bounds, 1.5 to 1 and 4.7 to 4, while a decimal one keeps 4.7.
        assertEquals(1, n.getMin(), 0);
        assertEquals(4, n.getMax(), 0);
        assertEquals(4.7, new SelectableSpec(meta("C", "decimal"), null, stats).getMax(), 0);
    }
}
