/*
 * Reads and writes app settings, the login state and a shopping cart, all in one private
 * SharedPreferences file named "prefs". Each getter gives a fallback value when its key is absent.
 * Most setters put into one Editor made in the constructor and call apply(), which saves in the
 * background. The cart is a JSON array string under "cartJson". Its entries are objects with
 * item_id, count, title, imglink, regular_price, sale_price and optional variation and
 * variation_id. The cart methods that change it parse the whole string, edit the array and write
 * the full string back. Instances cache no values, so separate instances read the same stored
 * data.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import ir.talisa.sr.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * Every getter reads straight from this object, so a value written through any instance is
     * seen here with no local copy to refresh.
     */
    SharedPreferences prefs;
    /**
     * One editor shared by most setters. Each apply() saves every put made on it so far, so a put
     * whose apply was skipped is saved by the next apply on this editor.
     */
    SharedPreferences.Editor editor;
    /**
     * Used only to load the string resources that getBlogDisplay, getShopDisplay and
     * getWelcomeText return when nothing is stored.
     */
    Context ctx;

    /**
     * Makes a new wrapper on each call instead of reusing one. The platform gives back the same
     * SharedPreferences object for the same file name within a process, so all wrappers share the
     * stored state.
     */
    public static AppPreferences getInstance(Context ctx) {
        return new AppPreferences(ctx);
    }

    public AppPreferences(Context mContext) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.ctx = mContext;
    }

    public String getLinkedIn() {
        return prefs.getString("linkedIn", "");
    }

    public String getUid() {
        return prefs.getString("uid", "");
    }

    public boolean isWooCommerceEnabled() {
        return prefs.getBoolean("woocommerce_enable", false);
    }

    public boolean isLogged() {
        return prefs.getBoolean("logged", false);
    }

    /**
     * Stores the uid and sets the logged flag, which getUid and isLogged read back. logout
     * reverses both values.
     */
    public void login(String uid) {
        editor.putString("uid", uid).apply();
        editor.putBoolean("logged", true).apply();
        editor.apply();
    }

    public void logout() {
        // The uid is set to "" rather than removed, so after logout getUid returns "", the same
        // value it returns before any login.
        editor.putString("uid", "").apply();
        editor.putBoolean("logged", false).apply();
        editor.apply();
    }

    // Returns false only on the first call and marks later calls as repeated.
    public boolean isSecondTime() {
        // The flag is written on the first read, so the answer changes even if the caller does
        // nothing with it. A second call in the same run already returns true.
        boolean second = prefs.getBoolean("is_second_time", false);
        if (!second) {
            editor.putBoolean("is_second_time", true).apply();
            return false;
        } else
            return true;
    }

    public String getScheme() {
        // The default includes the "://" separator, so a stored value replaces the whole prefix,
        // not just the protocol name.
        return prefs.getString("scheme", "http://");
    }

    public String getSplashBg() {
        return prefs.getString("splashBg", "");
    }

    public String getPrimaryColor() {
        // A three-character value is shorthand, expanded per digit: "abc" becomes "aabbcc".
        // Values of any other length are returned unchanged.
        String color = prefs.getString("primary_color", "003FAB");
        if (color.length() == 3) {
            // The pattern (.) matches one character at a time, and "$1$1" writes the matched group
            // twice.
            color = color.replaceAll("(.)", "$1$1");
        }
        return color;
    }

    public void setLinkedIn(String linkedIn) {
        editor.putString("linkedIn", linkedIn).apply();
    }

    public void setPrimaryColor(String primaryColor) {
        editor.putString("primary_color", primaryColor).apply();
    }

    public String getToolbarColor() {
        return prefs.getString("toolbar_color", "ffffff");
    }

    public void setToolbarColor(String toolbarColor) {
        editor.putString("toolbar_color", toolbarColor).apply();
    }

    public String getToolbarStyle() {
        return prefs.getString("toolbar_style", "");
    }

    public void setToolbarStyle(String toolbarStyle) {
        editor.putString("toolbar_style", toolbarStyle).apply();
    }

    public String getToolbarText() {
        return prefs.getString("toolbar_text", "003FAB");
    }

    public void setToolbarText(String toolbarText) {
        editor.putString("toolbar_text", toolbarText).apply();
    }

    public String getToolbarLogo() {
        return prefs.getString("toolbar_logo", "");
    }

    public void setToolbarLogo(String toolbarLogo) {
        editor.putString("toolbar_logo", toolbarLogo).apply();
    }

    public void setSplashBg(String splashBg) {
        editor.putString("splashBg", splashBg).apply();
    }

    public String getSplashColor() {
        // This getter can't tell a stored "003FAB" from the default, so hasCustomSplashColors is
        // the way to know whether a server value has arrived.
        return prefs.getString("splash_color", "003FAB");
    }

    public void setSplashColor(String splashColor) {
        editor.putString("splash_color", splashColor).apply();
    }

    public String getSplashText() {
        return prefs.getString("splash_text", "ffffff");
    }

    public void setSplashText(String splashText) {
        editor.putString("splash_text", splashText).apply();
    }

    /**
     * False until a settings reply has stored the splash color, so the first launch keeps the
     * splash screen's built-in colors.
     */
    public boolean hasCustomSplashColors() {
        return prefs.contains("splash_color");
    }

    public void setScheme(String scheme) {
        editor.putString("scheme", scheme).apply();
    }

    public void setWooCommerceEnabled(boolean woocommerce_enable) {
        editor.putBoolean("woocommerce_enable", woocommerce_enable).apply();
    }

    public String getBlogDisplay() {
        // The fallback comes from the blog_name string resource, so it follows the device language
        // until a value has been stored.
        return prefs.getString("blog_display", ctx.getString(R.string.blog_name));
    }


    public void setBlogDisplay(String blog_display) {
        editor.putString("blog_display", blog_display).apply();
    }

    public String getShopDisplay() {
        return prefs.getString("shop_display", ctx.getString(R.string.shop_name));
    }

    public void setShopDisplay(String shop_display) {
        editor.putString("shop_display", shop_display).apply();
    }

    public String getBlogPostTypeApp() {
        return prefs.getString("blog_post_type_app", "post");
    }

    public void setBlogPostTypeApp(String blog_post_type_app) {

        // The checks ignore case, so "", "false", "FALSE", "null" and "Null" are all skipped. The
        // earlier stored value, or the "post" default, then stays in place.
        if (blog_post_type_app.equalsIgnoreCase("") || blog_post_type_app.equalsIgnoreCase("false") || blog_post_type_app.equalsIgnoreCase("null")) {
            return;
        }

        editor.putString("blog_post_type_app", blog_post_type_app).apply();
    }

    public String getBlogTaxonomyApp() {
        return prefs.getString("blog_taxonomy_app", "category");
    }

    public void setBlogTaxonomyApp(String blog_taxonomy_app) {
        // Same skip rule as setBlogPostTypeApp. A skipped value keeps the last stored taxonomy, or
        // "category" if none was ever stored.
        if (blog_taxonomy_app.equalsIgnoreCase("") || blog_taxonomy_app.equalsIgnoreCase("false") || blog_taxonomy_app.equalsIgnoreCase("null")) {
            return;
        }
        editor.putString("blog_taxonomy_app", blog_taxonomy_app).apply();
    }

    public String getShopPostType() {
        return prefs.getString("shop_post_type", "product");
    }

    public void setShopPostType(String shop_post_type) {

        // Same skip rule. For example, "Null" leaves getShopPostType returning the previous value,
        // or "product" if none was stored.
        if (shop_post_type.equalsIgnoreCase("") || shop_post_type.equalsIgnoreCase("false") || shop_post_type.equalsIgnoreCase("null")) {
            return;
        }

        editor.putString("shop_post_type", shop_post_type).apply();
    }

    public String getShopTaxonomyApp() {
        return prefs.getString("shop_taxonomy_app", "product_cat");
    }

    public void setShopTaxonomyApp(String shop_taxonomy_app) {

        // Same skip rule. A skipped value leaves "product_cat" or the last stored taxonomy in
        // effect.
        if (shop_taxonomy_app.equalsIgnoreCase("") || shop_taxonomy_app.equalsIgnoreCase("false") || shop_taxonomy_app.equalsIgnoreCase("null")) {
            return;
        }
        editor.putString("shop_taxonomy_app", shop_taxonomy_app).apply();
    }

    public String getDrawerBg() {
        return prefs.getString("drawer_bg", "");
    }

    public void setDrawerBg(String drawerBg) {
        editor.putString("drawer_bg", drawerBg).apply();
    }

    public void setMainPageBg(String mainPageBg) {
        editor.putString("main_page_bg", mainPageBg).apply();
    }

    public String getMainPageBg() {
        return prefs.getString("main_page_bg", "ffffff");
    }

    public void setGuestCheckout(String guestCheckout) {
        editor.putString("guest_checkout", guestCheckout).apply();
    }

    public String getGuestCheckout() {
        return prefs.getString("guest_checkout", "");
    }

    public String getIndex() {
        return prefs.getString("index", "");
    }

    public void setIndex(String index) {
        editor.putString("index", index).apply();
    }

    public JSONArray getCartJson() throws JSONException {
        // A missing key gives an empty array. Stored text that isn't a valid JSON array throws
        // JSONException to the caller.
        String cart = prefs.getString("cartJson", "[]");
        JSONArray jsonArray = new JSONArray(cart);
        return jsonArray;
    }

    // Cart saved by clearCart before it was emptied.
    public String getOldCart() {
        // Defaults to "[]" when clearCart has never saved a copy.
        String OldCart = prefs.getString("OldCart", "[]");
        return OldCart;
    }

    public void restoreOldCart() {
        // Before any clearCart the "[]" default empties the cart. The saved copy is not removed,
        // so restoring twice gives the same cart.
        String OldCart = getOldCart();
        editor.putString("cartJson", OldCart).apply();
    }

    public String getWooWalletActive() {
        // Kept as text, not as a boolean. The fallback is the string "false", not boolean false.
        return prefs.getString("woo_wallet_active", "false");
    }

    public void setWooWalletActive(String woo_wallet_active) {
        editor.putString("woo_wallet_active", woo_wallet_active);
        editor.apply();
    }

    public void setActivity(String activity) {
        // Writes through a new editor instead of the shared field. The stored key and value are
        // the same either way.
        prefs.edit().putString("activity", activity).apply();
    }

    public String getBlogPoster() {
        return prefs.getString("blog_poster", "");
    }

    public void setBlogPoster(String poster) {
        editor.putString("blog_poster", poster).apply();
    }

    public String getBlogPublishDate() {
        return prefs.getString("blog_publish_date", "");
    }

    public void setBlogPublishDate(String date) {
        editor.putString("blog_publish_date", date).apply();
    }

    public String getProductPoster() {
        return prefs.getString("product_poster", "");
    }

    public void setProductPoster(String productPoster) {
        editor.putString("product_poster", productPoster).apply();
    }

    public int getCurrentFontSize() {
        // Gives 0 until setCurrentFontSize has stored a size.
        return prefs.getInt("current_font_size", 0);
    }

    public void setCurrentFontSize(int current_font_size) {
        editor.putInt("current_font_size", current_font_size).apply();
    }

    public String getBlogStatus() {
        return prefs.getString("blog_status", "");
    }

    public void setBlogStatus(String blog_status) {
        editor.putString("blog_status", blog_status).apply();
    }

    public String getShopStatus() {
        return prefs.getString("shop_status", "");
    }

    public void setShopStatus(String shop_status) {
        editor.putString("shop_status", shop_status).apply();
    }

    public String getDesignBlog() {
        return prefs.getString("design_blog", "");
    }

    public void setDesignBlog(String design_blog) {
        editor.putString("design_blog", design_blog).apply();
    }

    public void setItemStyleApp(String item_style_app) {
        editor.putString("item_style_app", item_style_app).apply();
    }

    public String getFacebook() {
        return prefs.getString("facebook", "");
    }

    public void setFacebook(String facebook) {
        editor.putString("facebook", facebook).apply();
    }

    public String getTwitter() {
        return prefs.getString("twitter", "");
    }

    public void setTwitter(String twitter) {
        editor.putString("twitter", twitter).apply();
    }

    public String getInstagram() {
        return prefs.getString("instagram", "");
    }

    public void setInstagram(String instagram) {
        editor.putString("instagram", instagram).apply();
    }

    public String getYoutube() {
        return prefs.getString("youtube", "");
    }

    public void setYoutube(String youtube) {
        editor.putString("youtube", youtube).apply();
    }

    public String getAparat() {
        return prefs.getString("aparat", "");
    }

    public void setAparat(String aparat) {
        editor.putString("aparat", aparat).apply();
    }

    public String getRulesId() {
        return prefs.getString("rulesID", "");
    }

    public void setRulesId(String rulesId) {
        editor.putString("rulesID", rulesId).apply();
    }

    public void setRulesPage(String rulesId) {
        editor.putString("rules_page", rulesId).apply();
    }

    public void setAboutPage(String aboutPage) {
        editor.putString("about_page", aboutPage).apply();
    }

    public String getAboutId() {
        return prefs.getString("aboutID", "");
    }

    public void setAboutId(String aboutId) {
        editor.putString("aboutID", aboutId).apply();
    }

    public String getSupportText() {
        return prefs.getString("support_text", "");
    }

    public void setSupportText(String supportText) {
        editor.putString("support_text", supportText).apply();
    }

    public String getDigitsSync() {
        return prefs.getString("digits_sync", "no");
    }

    public void setDigitsSync(String digitsSync) {
        editor.putString("digits_sync", digitsSync).apply();
    }

    public String getDefImg() {
        return prefs.getString("def_img", "");
    }

    public void setDefImg(String defImg) {
        editor.putString("def_img", defImg).apply();
    }

    public String getFontApp() {
        // The font key "ir_yekan" is the fallback until setFontApp stores another one.
        return prefs.getString("font_app", "ir_yekan");
    }

    public void setFontApp(String fontApp) {
        editor.putString("font_app", fontApp).apply();
    }

    public String getWelcomeText() {
        // Like getBlogDisplay, the fallback is a string resource that follows the device language.
        return prefs.getString("welcome_text", ctx.getString(R.string.welcome));
    }

    public void setWelcomeText(String welcomeText) {
        editor.putString("welcome_text", welcomeText).apply();
    }

    public String getWhats() {
        return prefs.getString("whats", "");
    }

    public void setWhats(String whats) {
        editor.putString("whats", whats).apply();
    }

    public String getTelegram() {
        return prefs.getString("telegram", "");
    }

    public void setTelegram(String telegram) {
        editor.putString("telegram", telegram).apply();
    }

    public String getAppName() {
        return prefs.getString("app_name", "");
    }

    public void setAppName(String appName) {
        editor.putString("app_name", appName).apply();
    }

    public void setMotto(String motto) {
        editor.putString("motto", motto).apply();
    }

    public String getMotto() {
        return prefs.getString("motto", "");
    }


    public void setAppLogo(String appLogo) {
        editor.putString("app_logo", appLogo).apply();
    }

    public String getAppLogo() {
        return prefs.getString("app_logo", "");
    }

    public String getSmsPanel() {
        return prefs.getString("sms_panel", "email");
    }

    public void setSmsPanel(String smsPanel) {
        editor.putString("sms_panel", smsPanel).apply();
    }

    public String getSearchInHeader() {
        return prefs.getString("search_in_header", "");
    }

    public void setSearchInHeader(String searchInHeader) {
        editor.putString("search_in_header", searchInHeader).apply();
    }

    public String getCurrency() {
        // Without a stored value this gives a fixed Persian label. Values saved by setCurrency
        // have already had their markup removed.
        String currency = prefs.getString("currency", "تومان");
        Html.fromHtml(currency).toString();
        return currency;
    }

    public void setCurrency(String currency) {
        // Entities and tags are resolved before storing, so "&amp;" is saved as "&" and the stored
        // value is plain text.
        currency = Html.fromHtml(currency).toString();
        editor.putString("currency", currency).apply();
    }

    public void setCheshmak(String cheshmak) {
        editor.putString("cheshmak", cheshmak).apply();
    }

    // Keeps a copy of the current cart in "OldCart", then empties the cart.
    public void clearCart() {
        try {
            // If the stored cart can't be parsed, the exception is swallowed and "OldCart" keeps
            // its earlier content. The cart is still emptied below.
            editor.putString("OldCart", getCartJson().toString()).apply();
        } catch (Exception e) {
        }
        // Stores "[]" instead of removing the key. getCartJson and isInCart read either case as an
        // empty array.
        editor.putString("cartJson", "[]").apply();
    }

    /**
     * A null variation matches entries that have no variation, compared by item_id. A non-null
     * variation matches an entry with that item_id and that variation value. Comparisons ignore
     * case. Unparsable cart data gives false.
     */
    public boolean isInCart(String item_id, String variation) {

        String cartJson = prefs.getString("cartJson", "[]");
        try {
            JSONArray jsonArray = new JSONArray(cartJson);
            // An empty cart returns false at once, without entering the loop.
            if (jsonArray.length() == 0)
                return false;
            else {
                for (int i = 0; i < jsonArray.length(); i++) {

                    // org.json treats a missing key and a JSON null alike here. So an entry saved
                    // without a variation, together with a null argument, matches on item_id
                    // alone.
                    if (jsonArray.getJSONObject(i).isNull("variation") && variation == null) {
                        if (jsonArray.getJSONObject(i).getString("item_id").equalsIgnoreCase(item_id)) {
                            return true;
                        }
                    } else {
                        // A non-null argument can't match an entry that has no variation, and ""
                        // counts as a value here. For the cart [{"item_id":"7"}], isInCart("7",
                        // null) is true, while isInCart("7", "red") and isInCart("7", "") are
                        // false.
                        if (variation != null)
                            if (!jsonArray.getJSONObject(i).isNull("variation"))
                                if (jsonArray.getJSONObject(i).getString("variation").equalsIgnoreCase(variation) && jsonArray.getJSONObject(i).getString("item_id").equalsIgnoreCase(item_id))
                                    return true;
                    }
                }
                return false;
            }
        } catch (JSONException e) {
            // Any entry that lacks item_id makes getString throw. That ends the whole search with
            // false, even when a later entry would match.
            e.printStackTrace();
            return false;
        }

    }

    // Adds count to the quantity of the matching cart entry.
    public void addToCartCount(String item_id, int count, String variation) throws JSONException {

        // An entry is only ever changed here, never added. If no entry matches, the same cart is
        // written back unchanged, so a first add has to go through addToCart.
        String cartJson = prefs.getString("cartJson", "[]");


        JSONArray jsonArray = new JSONArray(cartJson);

        // The loop doesn't stop at the first match, so every matching entry is increased,
        // duplicates included.
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            // In this method null and "" both mean no variation. The two branches below therefore
            // exclude each other for a given call, and an entry is checked by one of them at most.
            if (variation != null && !variation.equalsIgnoreCase(""))
                if (!object.isNull("variation"))
                    if (object.getString("item_id").equalsIgnoreCase(item_id) && object.getString("variation").equalsIgnoreCase(variation)) {
                        // getInt throws when count is missing, and then nothing is saved. For
                        // example, a stored count of 2 plus a count of 3 stores 5.
                        int old = object.getInt("count");
                        object.remove("count");
                        object.put("count", old + count);
                        jsonArray.put(i, object);
                    }

            if ((variation == null || variation.equalsIgnoreCase("")) && object.isNull("variation")) {
                if (object.getString("item_id").equalsIgnoreCase(item_id)) {
                    int old = object.getInt("count");
                    object.remove("count");
                    object.put("count", old + count);
                    jsonArray.put(i, object);
                }
            }

        }
        cartJson = jsonArray.toString();
        // apply() writes to disk in the background, but reads in this process see the new cart as
        // soon as it returns.
        prefs.edit().putString("cartJson", cartJson).apply();
    }

    // A count of 0 removes the matching entry; otherwise its quantity is replaced.
    public void setCartItemCount(String item_id, int count, String variation) throws JSONException {

        String cartJson = prefs.getString("cartJson", "[]");


        JSONArray jsonArray = new JSONArray(cartJson);

        // Removal treats only null as no variation. An empty string is compared as a variation
        // value. The walk runs backwards, so a removal doesn't skip the entry after it.
        if (count == 0) {
            // Unlike the count path below, an entry is removed only when its variation presence
            // matches how the argument is given.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                if (jsonArray.getJSONObject(i).getString("item_id").equalsIgnoreCase(item_id)) {
                    // An entry with a variation is removed only for a non-null argument equal to
                    // it, ignoring case. An entry without one is removed only for a null argument.
                    // So removing ("7", null) keeps {"item_id":"7","variation":"red"}.
                    if (!jsonArray.getJSONObject(i).isNull("variation") && variation != null) {
                        if (jsonArray.getJSONObject(i).getString("variation").equalsIgnoreCase(variation))
                            jsonArray.remove(i);
                    } else if (variation == null && jsonArray.getJSONObject(i).isNull("variation"))
                        jsonArray.remove(i);
                }
            }
            cartJson = jsonArray.toString();
            prefs.edit().putString("cartJson", cartJson).apply();
        } else
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                // For a nonzero count the matching follows addToCartCount, with "" treated like
                // null, but the count is replaced, not added. Setting 4 on an entry holding 2
                // stores 4. A negative count is stored as given, since only exactly 0 removes.
                if (variation != null && !variation.equalsIgnoreCase(""))
                    if (!object.isNull("variation"))
                        if (object.getString("item_id").equalsIgnoreCase(item_id) && object.getString("variation").equalsIgnoreCase(variation)) {
                            object.remove("count");
                            object.put("count", count);
                            jsonArray.put(i, object);
                        }

                if ((variation == null || variation.equalsIgnoreCase("")) && object.isNull("variation")) {
                    if (object.getString("item_id").equalsIgnoreCase(item_id)) {
                        object.remove("count");
                        object.put("count", count);
                        jsonArray.put(i, object);
                    }
                }

            }

        cartJson = jsonArray.toString();
        prefs.edit().putString("cartJson", cartJson).apply();
    }

    /**
     * Looks for no existing entry, so two calls for the same item and variation leave two entries.
     * The count methods then update both of them together.
     */
    public void addToCart(String item_id, String title, String img_link, String regular_price, String sale_price, int count, String variation, String variation_id) throws JSONException {

        // An empty regular price is stored as "0", so the field is never empty text.
        if (regular_price.equalsIgnoreCase(""))
            regular_price = "0";

        if (sale_price.equalsIgnoreCase(""))
            sale_price = "";

        String cartJson = prefs.getString("cartJson", "[]");

        JSONArray jsonArray = new JSONArray(cartJson);

        JSONObject object = new JSONObject();
        object.put("item_id", item_id);
        // Stored as a JSON number, which is what lets the count methods read it with getInt.
        object.put("count", count);
        object.put("title", title);
        object.put("imglink", img_link);
        object.put("regular_price", regular_price);
        object.put("sale_price", sale_price);

        // The variation and variation_id keys are left out when null. That is what makes
        // isNull("variation") true for such entries in the other cart methods.
        if (variation != null)
            object.put("variation", variation);

        if (variation_id != null)
            object.put("variation_id", variation_id);

        jsonArray.put(object);
        cartJson = jsonArray.toString();
        prefs.edit().putString("cartJson", cartJson).apply();
    }

    public void setNavBar(String NavBar) {
        editor.putString("nav_bar", NavBar).apply();
    }

    public String getCartStatus() {
        return prefs.getString("cart_status", "");
    }

    public void setCartStatus(String cart_status) {
        editor.putString("cart_status", cart_status).apply();
    }

    public String getUserNumber() {
        return prefs.getString("userNumber", "");
    }

    public void setUserNumber(String userNumber) {
        editor.putString("userNumber", userNumber).apply();
    }

    public void setUserEmail(String userEmail) {
        editor.putString("userEmail", userEmail).apply();
    }

    public JSONObject getTransportFee() {
        try {
            // A missing key gives "", which doesn't parse. That case, like any other unparsable
            // stored value, falls through to an empty object, so callers always get a non-null
            // result.
            JSONObject transportFee = new JSONObject(prefs.getString("transport_fee", ""));
            return transportFee;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void setTransportFee(JSONObject transportFee) {
        // Stored as its JSON text. getTransportFee parses it back into a new object on each read.
        editor.putString("transport_fee", transportFee.toString()).apply();
    }

    public JSONArray getSideMenuCustomLinks() {
        JSONArray links = new JSONArray();
        try {
            // An empty default or a malformed stored string gives an empty array.
            // setSideMenuCustomLinks stores raw text that is not checked on write, so a bad value
            // shows up only here.
            links = new JSONArray(prefs.getString("side_menu_custom_links", ""));
            return links;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public void setSideMenuCustomLinks(String links) {
        editor.putString("side_menu_custom_links", links).apply();
    }

    public JSONObject getTax() {
        try {
            // Same fallback as getTransportFee: no key or bad JSON gives an empty object.
            JSONObject tax = new JSONObject(prefs.getString("tax", ""));
            return tax;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void setTax(JSONObject tax) {
        editor.putString("tax", tax.toString()).apply();
    }

    public String getSingleShop() {
        return prefs.getString("single_shop", "").toString();
    }

    public void setSingleShop(String singleShop) {
        editor.putString("single_shop", singleShop).apply();
    }
}
