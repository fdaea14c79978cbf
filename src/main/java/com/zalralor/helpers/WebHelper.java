/*
 * Renders a body string into an HTML page built from an asset template, filling placeholder tokens
 * with the body text, theme colours and device width. constructWebDetail loads the template
 * through constructWebTemplate, turns plain-text newlines into line breaks and marks right-to-left
 * content. When the network is down it also hides links and passes the page through disableLinks.
 */
package com.zalralor.helpers;

import android.content.res.AssetManager;

import com.zalralor.config.ThemeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.manageapps.app_95125.R;

public class WebHelper {
    public final static String TAG = WebHelper.class.getName();

    /**
     * readLine strips line terminators, so template lines are joined with no newline between them;
     * returns null if the asset cannot be read.
     */
    private static String constructWebTemplate(String htmlFilename) {
        AssetManager am = App.get().getResources().getAssets();
        StringBuilder htmlTemplate = new StringBuilder();

        try {
        	BufferedReader input = new BufferedReader(new InputStreamReader(am.open(htmlFilename)));
			String line;
			while((line = input.readLine()) != null) {
				htmlTemplate.append(line);
			}
		} catch (IOException e) {
			L.e(TAG, "", e);
			return null;
		}
		
		return htmlTemplate.toString();
	}

	public static String constructWebDetail(String body) {
		return constructWebDetail(body, "htmltemplates/web_detail.html");
	}
	
	public static String constructWebDetail(String body, String htmlFilename) {
		final String html = constructWebTemplate(htmlFilename);
		String linkColor = "";
		
		String renderPage;
		
		// A missing or empty template yields an empty page rather than null.
		if (!Utils.isEmpty(html)) {
			final ThemeManager themes = ThemeManager.get();
			
			if (!isHtml(body)) {
				body = body.replaceAll("\n", "<br />");
			}
			
			renderPage = Strings.replaceValues(html, "$body$", body);
			// Overrides any inline "color: rgb(r, g, b)" in the template or body with the theme's
			// main text colour.
			renderPage = renderPage.replaceAll("color: rgb\\(\\d+, \\d+, \\d+\\)", "color: " + GraphicsHelper.removeAlpha(themes.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
			renderPage = Strings.replaceValues(renderPage, "$textcolor$", GraphicsHelper.removeAlpha(themes.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)));
			// The mask drops alpha so six hex digits remain, e.g. 0xFF3366CC becomes "#3366CC".
			linkColor = String.format("#%06X", 0xFFFFFF & ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
			renderPage = Strings.replaceValues(renderPage, "$linkcolor$", linkColor);
			renderPage = Strings.replaceValues(renderPage, "$width$", String.valueOf(Utils.getDeviceWidth()));
			
			if (Utils.isNetworkUp())
				renderPage = renderPage.replace("$linkdisplay$", "");
			else
				renderPage = renderPage.replace("$linkdisplay$", "display: none;");
			
			// The default direction is left-to-right; any right-to-left text in body makes
			// isLeftToRight false and adds the rtl class.
			Bidi bidi = new Bidi(body, Bidi.DIRECTION_LEFT_TO_RIGHT);
			
			if (!bidi.isLeftToRight())
				renderPage = Strings.replaceValues(renderPage, "class=\"container\"", "class=\"container rtl\"");
			
			if (!Utils.isNetworkUp())
				renderPage = disableLinks(renderPage);
		}
		else {
			renderPage = "";
		}
		
		return renderPage;
	}

	public static String disableLinks(String text) {
		String lText = text;
		
		try {
			String pattern = "href=(\"|')(.*?)(\"|')";
			lText = lText.replaceAll(pattern, "<a href=\"javascript:void();\"");
		}
		catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		return lText;
	}
	
	/**
	 * Quoted attribute values may contain ">" without ending the tag.
	 */
	private static final String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
	
	public static boolean isHtml(String text) {
		Pattern pattern = Pattern.compile(HTML_TAG_PATTERN);

		Matcher matcher = pattern.matcher(text);

		// matches requires the whole text to be one tag, so "<br/>" is true while "a<br/>b" is
		// false.
		return matcher.matches();
	}
}
