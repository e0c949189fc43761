/*
 * Fetches a web page on each evaluation and follows one meta refresh redirect if the page has one.
 * It can reduce the HTML to plain text with Jsoup, then stores the result in currentText before
 * TextTrigger matches its patterns against it. An empty url, a network failure or an HTTP error
 * status all yield Fatal instead of a pattern result.
 */
package eu.fenvatia.monitoring.impl.web;

import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.TextTrigger;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.fluent.Content;
import org.apache.http.client.fluent.Request;
import org.jsoup.Jsoup;

public class WebPageTrigger extends TextTrigger
{
    private String url = null;
    private boolean convertHtmlToText = false;
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public EscalationLevel getEffectiveEscalationLevel()
    {
        EscalationLevel ret;
        try {
            if ( url == null || url.length() == 0 ) throw new IOException("Invalid URL has been specified for trigger");
            Content content = Request.Get(url).execute().returnContent();
            String txt = content.asString();
            
            String refreshUrl = getRefreshUrl( txt );
            if ( refreshUrl != null )
            {
                String totalUrl;
                if ( !refreshUrl.startsWith("http://") && !refreshUrl.startsWith("https://") )
                {
                    URL u = new URL(url);
                    
                    //the configured url is treated as base url:
                    //an absolute target (starting with "/") replaces its path and query,
                    //a relative target gets appended after a "/"
                    totalUrl = url;
                    int pathLength = u.getPath()!=null?u.getPath().length():0;
                    int queryLength = u.getQuery()!=null?u.getQuery().length()+1:0;
                    if ( refreshUrl.startsWith("/") )
                    {
                        totalUrl = url.substring(0, url.length()-pathLength-queryLength);
                    }
                    else
                    {
                        if ( !totalUrl.endsWith("/") ) totalUrl += "/";
                    }
                    
                    totalUrl += refreshUrl;
                }
                else
                {
                    totalUrl = refreshUrl;
                }
                
                // Only one redirect hop is followed: a refresh on the second page is not examined,
                // and a refresh pointing back at the configured url is not fetched again.
                if ( !totalUrl.equalsIgnoreCase(url) )
                {
                    content = Request.Get(totalUrl).execute().returnContent();
                    txt = content.asString();
                }
            }
            
            if ( isConvertHtmlToText() )
            {
               txt = Jsoup.parse(txt).text(); 
            }
            
            currentText = txt;
            
            if ( url.contains("wf-") ) System.out.println("");
            
            // currentText must be set before this call, because TextTrigger evaluates that field.
            ret = super.getEffectiveEscalationLevel();
        }
        catch (IOException ex) {
            // This also covers MalformedURLException from new URL and the exceptions returnContent
            // raises for error statuses, since both are IOExceptions.
            Logger.getLogger(WebPageTrigger.class.getName()).log(Level.SEVERE, null, ex);
            ret = EscalationLevel.Fatal;
        }
        
        return ret;
    }

    private String getRefreshUrl(String html) 
    {
        // Expects meta ... "refresh" content="..." with double quotes on one line, matched
        // case-insensitively; content="0; URL=/start" yields "/start" once the part before ';' is
        // cut, the rest trimmed and the URL= prefix removed.
        Pattern metaPattern = Pattern.compile("meta .*\"refresh\" content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        Matcher metaMatch = metaPattern.matcher(html);
        String ret = null;
        //a content with only a delay and no ";" reloads the same page, so there is nothing to follow
        if ( metaMatch.find() && metaMatch.group(1).contains(";") )
        {
            ret = metaMatch.group(1);
            ret = ret.substring(ret.indexOf(";")+1);
            ret = ret.trim();
            if ( ret.toUpperCase().startsWith("URL=") ) ret = ret.substring(4);
        }
        return ret;
    }

    public boolean isConvertHtmlToText() {
        return convertHtmlToText;
    }

    public void setConvertHtmlToText(boolean convertHtmlToText) {
        this.convertHtmlToText = convertHtmlToText;
    }
    
    
    
    
}
