package app.lecture;

import algebra.MathSolver;
import algebra.Solution;
import algebra.Subtopic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import helpers.AppUtils;
import app.helpers.BackgroundTask;
import app.helpers.FileUtils;
import app.helpers.HashUtils;
import app.helpers.MathUtil;
import app.helpers.RegexReplacer;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import maps.MapRenderer;

public abstract class CustomContent {
    public static Pattern CUSTOM_URL_PATTERN = Pattern.compile("custom://(\\w+)/(\\w+)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches only when the whole string is one media URL, optionally padded with whitespace;
     * group 1 is a file name with exactly one extension, such as photo.jpg.
     */
    public static Pattern MEDIA_URL_PATTERN = Pattern.compile("^\\s*media://[a-z]+/(\\w+\\.\\w+)\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Maps a chart type to its title and is filled on first use by getChartTitles; renderBitmap
     * later uses the title as the query that picks the solver subtopic.
     */
    private static Map<String, String> chartTitles = new HashMap();
    /**
     * Maps an id to its parameters; the render methods write it and renderBitmap and
     * renderMapBitmap read it. Charts and plots store {title, data} and maps store {location,
     * places, colors}. It lives only in memory, and nothing here removes entries.
     */
    private static Map<String, String[]> contentCache = new HashMap();

    /**
     * The chartfunc format described here is the one renderCharts parses: the bracket body becomes
     * a JSON object with type, x and y.
     */
    public static String getChartPrompt() {
        String prompt = "If a chart is required, provide a code for the chart. The code is a custom chart function. The format for the code is: ```chartfunc[type:\"pie\",x:\"Rice,Beans,Maize\",y:\"10,40,20\"]```. 'type' must be one of pie, bar, line or scatter. 'x' are the values on the x-axis. 'x' can be numbers or labels. 'y' are the values on the y-axis. 'y' must be strictly made of numbers. You should assume that the chart will be drawn";
        return prompt;
    }

    public static void deleteCachedImages(String message) {
        Matcher matcher = CUSTOM_URL_PATTERN.matcher(message);
        while (matcher.find()) {
            deleteCachedImage(matcher.group(0));
        }
    }

    /**
     * Runs deleteCachedImages inside doInBackground; the pre and post hooks are empty, so the
     * caller gets no signal when deletion ends.
     */
    public static void deleteCachedImagesAsync(final String message) {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }

            @Override
            public void doInBackground() {
                deleteCachedImages(message);
            }
        });
        task.execute();
    }

    public static boolean deleteCachedImage(String url) {
        Matcher matcher = CUSTOM_URL_PATTERN.matcher(url);
        if (!matcher.find()) {
            return false;
        }
        String group = matcher.group(1);
        String key = matcher.group(2).trim();
        String file = group + "/" + key + ".png";
        File source = FileUtils.getFile(file);
        if (source.exists()) {
            return source.delete();
        }
        return true;
    }

    public static String customImageUrl(String url) {
        return "custom://image/" + url;
    }

    public static String mediaImageUrl(String url) {
        return "media://image/" + url;
    }

    /**
     * Draws the bitmap for a key that a render method wrote earlier; a key missing from
     * contentCache gives null, and after a process restart that covers every key. Maps go to
     * renderMapBitmap; any other type uses the stored title to find a Subtopic and passes the data
     * tokens to MathSolver.
     */
    public static Bitmap renderBitmap(String type, String key, Context context) {
        if (!contentCache.containsKey(key)) {
            return null;
        }
        if (type.equalsIgnoreCase("map")) {
            return renderMapBitmap(key, context);
        }
        String[] item = contentCache.get(key);
        String target = item[0];
        String delim = ";+";
        // A run of semicolons counts as one separator. The chart data Rice,Beans;10,40 gives the
        // two tokens Rice,Beans and 10,40, and the plot body y=x;from 0 to 4 gives y=x and from 0
        // to 4.
        String[] tokens = item[1].split(delim);

        Subtopic st = Subtopic.findByQuery(target);
        if (st == null) {
            return null;
        }

        Solution solution = MathSolver.solve(st, tokens, context);

        if (solution == null || !solution.hasAnswer()) {
            return null;
        }
        try {
            // Wait up to about a second for the solution view to be laid out
            int index = 0;
            while (index < 100 && (!solution.hasView() || solution.view.getHeight() <= 0)) {
                index++;
                Thread.sleep(10);
            }
            // getImage is called even when the wait runs out, so the view may not be laid out yet;
            // an exception here, or an interrupted sleep, yields null.
            return solution.getImage();
        } catch (Exception exe) {
            return null;
        }
    }

    /**
     * Encodes the bitmap as PNG into memory and wraps the bytes in a new stream; each call encodes
     * again and returns an independent stream.
     */
    private static InputStream bitmapToStream(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        InputStream is = new ByteArrayInputStream(out.toByteArray());
        return is;
    }

    public static InputStream openCachedImage(String url, Context context) {
        Matcher matcher = CUSTOM_URL_PATTERN.matcher(url);

        if (!matcher.find()) {
            return null;
        }
        String group = matcher.group(1);
        String key = matcher.group(2).trim();
        String file = group + "/" + key + ".png";
        File folder = FileUtils.getFile(group);
        File source = FileUtils.getFile(file);

        if (source.exists()) {
            try {
                return new FileInputStream(source);
            } catch(Exception exe) {

            }
        }

        Bitmap bmp = renderBitmap(group, key, context);
        if (bmp != null) {
            InputStream is = bitmapToStream(bmp);
            // The type folder has to exist before saveStream writes into it; mkdir creates just
            // that one level.
            if (!folder.exists()) {
                folder.mkdir();
            }
            FileUtils.saveStream(is, file);
            // A second stream is built instead of reusing is, which was handed to saveStream, so
            // the caller reads the image from its first byte.
            return bitmapToStream(bmp);
        }
        return null;
    }

    /**
     * Expects contentCache to hold {location, places, colors} for the key; renderBitmap checks the
     * key first. When there are fewer colours than places, the colours are reused in turn:
     * nigeria,ghana,mali with orange,#2196F3 gives nigeria orange, ghana #2196F3 and mali orange.
     * A place listed twice keeps the colour of its last position.
     */
    public static Bitmap renderMapBitmap(String key, Context context) {
        String[] item = contentCache.get(key);
        String place = item[0];
        String delim = "\\s*,\\s*";
        String[] tokens = MapRenderer.normalizePlaces(item[1].split(delim));
        String[] colors = item[2].split(delim);

        int len = tokens.length;
        Map<String, String> color_map = new HashMap();

        for (int i = 0; i < len; ++i) {
            String color = colors[i % colors.length];
            color_map.put(tokens[i], color);
        }

        MapRenderer map_renderer = new MapRenderer(place, context);
        return map_renderer.render(color_map);
    }

    private static Map getChartTitles() {
        if (chartTitles.isEmpty()) {
            chartTitles.put("bar", "Statistics: Bar Chart");
            chartTitles.put("pie", "Statistics: Pie Chart");
            chartTitles.put("line", "Statistics: Line Chart");
            chartTitles.put("scatter", "Statistics: Scatter Plot");
        }
        return chartTitles;
    }

    /**
     * The plotfunc format described here is what renderPlots recognises; its pattern also swallows
     * the ``` fences around the code.
     */
    public static String getGraphPrompt() {
        String prompt = "If a graph of a function is required, provide a code for the graph. The code is a custom graph function that will create the graph and replace the code. The format of the code is: ```plotfunc[y=f1(x);from xmin to xmax;y=f2(x);from xmin to xmax]```. f1 and f2 are functions of x. The function must be close-form. xmin and xmax are define the range of x. An example of a placeholder is: ```plotfunc[y=sin(x)/x;from -10 to 10;y=x^(2)+4x-7;from 0 to 4]```. The equation could be inequality like this: ```plotfunc[y>2x-4;from 0 to 6;]```. For inequality, the unshaded region is the solution. You should assume that the graph will be drawn.Here are the allowed functions: [sin, cos, tan, asin, acos, atan, exp, log, sqrt, abs].";
        return prompt;
    }

    public static String getMapPrompt() {
        String prompt = "If you need to show countries or state on a map, provide a code for creating the map. The code is a custom map creating function. The format for the code is: ```mapfunc[location:\"africa\",places:\"nigeria,ghana,mali\",colors:\"orange,#2196F3\"]```. 'location' must be one of africa,asia,europe,north america,south america,australia,nigeria,world. 'places' are countries or states in the location. 'colors' define the colors to be used to indicate the places on the map. Each place must have a unique color. You should assume that the map will be drawn. Do not use any other external web library for map.";

        return prompt;
    }

    /**
     * Converts a small markdown subset to HTML. The lazy bold match pairs the nearest markers, so
     * **a** and **b** gives two strong elements, and because . skips line breaks a bold span never
     * crosses a line.
     */
    public static String renderMarkdown(String txt) {
        txt = txt.replaceAll("(\\*\\*)(.*?)\\1", "<strong>$2</strong>");

        // With MULTILINE, ^ and $ apply to each line. Only headings with two or more # signs
        // convert: ### Notes becomes <h3>Notes</h3>, while a line starting with a single # is left
        // alone.
        RegexReplacer replacer = new RegexReplacer(
        "^(#{2,})\\s+(.*)$",
            Pattern.MULTILINE) {
            @Override
            public String replacement() {
                int header_level = group(1).length();
                return "<h" + header_level + ">" + group(2) + "</h" + header_level + ">";
            }
        };
        txt = replacer.replaceAll(txt);
        return txt;
    }

    /**
     * Custom codes are replaced before markdown so that ** inside a code is not turned into strong
     * tags. In a user's message, only a media URL is rendered and function codes stay as text.
     */
    public static String renderMessage(String txt, Context context, boolean fromAgent) {
        // In agent text the plot, chart and map codes are replaced in that order, and each
        // renderer matches only its own function name.
        if (fromAgent) {
            txt = renderPlots(txt, context);

            txt = renderCharts(txt, context);

            txt = renderMaps(txt, context);
        } else {
            txt = renderMediaImage(txt);
        }
        txt = renderMarkdown(txt);
        return txt;
    }

    public static String renderMediaImage(String message) {
        Matcher matcher = MEDIA_URL_PATTERN.matcher(message);
        if (!matcher.find()) {
            return message;
        }

        String image_name = matcher.group(1);
        String html = String.format("<img src=\"%s\" "
            + "alt=\"Diagram\" style=\"width:80%%;left:10%%;"
            + "max-width:512px;height:auto;\"></img>",
            CustomContent.customImageUrl(image_name));
        return html;
    }

    public static String renderCharts(String txt, Context context) {
        // The leading and trailing backticks and line breaks are part of the match, so a fenced
        // chartfunc block is replaced as a whole; the body may not contain square brackets.
        String pattern = "[`\r\n]*chartfunc\\[([^\\[\\]]+)\\][`\r\n]*";
        RegexReplacer replacer;
        final Map graph_labels = getChartTitles();
        final Gson gson = new Gson();

        replacer = new RegexReplacer(pattern) {
            @Override
            public String replacement() {
                String body = group(1);
                try {
                    Map<String, String> params = new LinkedTreeMap();
                    // The body is wrapped in braces to form a JSON object, so type:"pie",x:"..."
                    // parses into a map. A missing type throws on toLowerCase and falls to the
                    // catch, which returns [Chart].
                    params = gson.fromJson("{" + body + "}", params.getClass());

                    String type = params.get("type").toLowerCase();
                    String x = params.get("x");
                    String y = params.get("y");
                    if (!graph_labels.containsKey(type)) {
                        return "[Chart]";
                    }
                    // The id depends only on the body text, so the same chart code always reaches
                    // the same cache entry and PNG file.
                    String id = HashUtils.hash(body).substring(0, 15);
                    // For the pie example in the prompt the entry is {Statistics: Pie Chart,
                    // Rice,Beans,Maize;10,40,20}; renderBitmap later splits the second part at the
                    // semicolon.
                    contentCache.put(id, new String[] {
                        (String) graph_labels.get(type),
                        MathUtil.join(new String[] {x, y}, ";")
                    });

                    String html_code = String.format("<img src=\"custom://chart/%s\" alt=\"Chart\" style=\"width:100%%;\"/>",
                   id);
                    return html_code;
                }
                catch(Exception exe) {
                    return "[Chart]";
                }
            }
        };

        return replacer.replaceAll(txt);
    }

    public static String renderPlots(String txt, Context context) {
        String pattern = "[`\r\n]*plotfunc\\[([^\\[\\]]+)\\][`\r\n]*";
        RegexReplacer replacer;

        replacer = new RegexReplacer(pattern) {
            @Override
            public String replacement() {
                String body = group(1);
                String title;
                String message = "";

                // Exponents are bracketed first, so both the type test and the id see the
                // rewritten body.
                body = MathSolver.bracketExponents(body);

                // Any < or > marks an inequality, and that test comes before the = test, so y>=x
                // counts as an inequality. A body with none of the three signs is replaced by a
                // single space and nothing is cached.
                if (body.contains(">") || body.contains("<")) {
                    title = "Graphs: Inequality";
                    message = "<p class=\"bg-warning\" style=\"padding:6px;\">Note: The unshaded region is the solution.</p>";
                } else if (body.contains("=")) {
                    title = "Graphs: Equations";
                } else {
                    return " ";
                }
                // The id is hashed from the body before sqrt is renamed to sqr; only the cached
                // data carries the sqr form.
                String id = HashUtils.hash(body).substring(0, 15);
                contentCache.put(id, new String[] { title, body.replace("sqrt", "sqr") });

                String html_code = String.format("<img src=\"custom://plot/%s\" alt=\"Graph\" style=\"width:100%%;\" />"+message,
                id);
                return html_code;
            }
        };

        return replacer.replaceAll(txt);
    }

    public static String renderMaps(String txt, Context context) {
        String pattern = "[`\r\n]*mapfunc\\[([^\\[\\]]+)\\][`\r\n]*";
        RegexReplacer replacer;
        final Gson gson = new Gson();

        replacer = new RegexReplacer(pattern) {
            @Override
            public String replacement() {
                // Lowercasing happens before parsing, so location, places and colours, hex codes
                // included, are stored in lower case, and the id is hashed from the lowercased
                // body.
                String body = group(1).toLowerCase();
                try {
                    LinkedTreeMap<String, String> params = new LinkedTreeMap();

                    params = gson.fromJson("{" + body + "}", params.getClass());

                    String place = params.get("location");
                    String places = params.get("places");
                    String colors = params.get("colors");

                    String id = HashUtils.hash(body).substring(0, 15);
                    // The entry is stored before the legend is built, so it stays cached even if
                    // building the legend later fails and returns [Map].
                    contentCache.put(id, new String[] { place, places, colors });

                    String delim = "\\s*,\\s*";
                    String[] location = places.split(delim);
                    String[] color_tokens = colors.split(delim);

                    int len = location.length;

                    String table_body = "";

                    for (int i = 0; i < len; ++i) {
                        String loc = location[i];
                        // Colours cycle the same way as in renderMapBitmap, so the legend pairs
                        // each place with the colour it gets on the map.
                        String color = color_tokens[i % color_tokens.length];

                        table_body += String.format("<tr><td>%s</td>"+
                            "<td><span style=\"background-color:%s;padding:10px;\"></span></td></tr>",
                        TextUtils.htmlEncode(AppUtils.capitalize(loc)), TextUtils.htmlEncode(color));
                    }
                    // The alt text shows the location in upper case and the legend table follows
                    // the image; names and colours are HTML-encoded before insertion.
                    String html_code = String.format("<img src=\"custom://map/%s\" alt=\"%s Map\" style=\"width:100%%;\"/>"
                        + String.format("<table class=\"table table-borderless\">%s</table>", table_body)
                        , id, TextUtils.htmlEncode(place.toUpperCase()));
                    return html_code;
                }
                catch(Exception exe) {
                    return "[Map]";
                }
            }
        };

        return replacer.replaceAll(txt);
    }

    public static void saveImage(Bitmap bmp, String name) {
        String file = "image/" + name;
        File folder = FileUtils.getFile("image");
        InputStream is = bitmapToStream(bmp);
        if (!folder.exists()) {
            folder.mkdir();
        }
        FileUtils.saveStream(is, file);
    }
}
