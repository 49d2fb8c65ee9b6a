/*
 * Builds an HTML feedback report that compares a station's stored record with proposed changes and
 * a note, writes it to a file, and returns the file's Uri. getFeedback looks up the stored station
 * by id and type. createHTML then joins the styled head from createHead with the three-column
 * table from createBody, and the result is written as UTF-8 to feedback.html in the app's external
 * files directory. Every call writes to the same file name, so only the latest report remains.
 */
package com.syvilia.mobileappkit.helpers;

import android.content.Context;
import android.net.Uri;

import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.fragments.stationedit.StationEditFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FeedbackHelper
{

    public static Uri getFeedback(Context context, Station aktuell, Station changes, String note)
    {
        // The "current" column comes from this lookup by the given station's id and type, not from
        // aktuell's own fields.
        Station origStation = DataManager.getInstance().getStationById(context, aktuell.getStationId(), StationType.getTypeById(aktuell.getType()));

        // Export a file to the app-specific external storage
        File privateFile = new File(context.getExternalFilesDir(null), "feedback.html");

        String htmlText = createHTML(origStation, changes, note);
        // Stays empty if encoding fails, and in that case an empty file is still written and its
        // Uri returned.
        byte[] bytes    = new byte[]{};

        try
        {
            bytes = htmlText.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        if (!privateFile.exists())
            privateFile.delete();

        try
        {
            // Opening the stream truncates any existing file, so its previous contents are
            // replaced.
            FileOutputStream out = new FileOutputStream(privateFile);
            out.write(bytes);
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The Uri is returned even if writing failed, so the file may then be missing or
        // incomplete.
        return Uri.fromFile(privateFile);
    }

    private static String createHTML(Station currentStation, Station changes, String note)
    {

        // The document is the html element with head and body inside, with no doctype.
        String html = "<html>\n" + createHead() + createBody(currentStation, changes, note) + "</html>";

        return html;
    }

    private static String createBody(Station currentStation, Station changes, String note)
    {
        StationType.getTypeById(currentStation.getType());

        // A header row and seven data rows. Umlaut and sharp s are numeric entities (&#196; is Ä,
        // &#223; is ß), so the labels survive any encoding. A change latitude of 200, outside the
        // valid ±90 range, leaves the new-position cell empty. Null values print as "null".
        String body = "<body>\n" +
        "\n" +
        "<table>\n" +

        "<tr class=\"head\">\n" +
        "\t<td></td>\n" +
        "\t<td>Aktueller Datensatz</td>\n" +
        "\t<td>&#196;nderungen</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Marke/Name</td>\n" +
        "\t<td>" + currentStation.getName() + "</td>\n" +
        "\t<td>" + changes.getName() + "</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Stra&#223;e</td>\n" +
        "\t<td>" + currentStation.getStreet() + "</td>\n" +
        "\t<td>" + changes.getStreet() + "</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Postleitzahl</td>\n" +
        "\t<td>" + currentStation.getZipCode() + "</td>\n" +
        "\t<td>" + changes.getZipCode() + "</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Ort</td>\n" +
        "\t<td>" + currentStation.getCity() + "</td>\n" +
        "\t<td>" + changes.getCity() + "</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Position</td>\n" +
        "\t<td>" + currentStation.getLatitude() + "," + currentStation.getLongitude() + "</td>\n" +
        "\t<td>" + ((changes.getLatitude() == StationEditFragment.POSITION_UNCHANGED) ? "" : changes.getLatitude() + "," + changes.getLongitude()) + "</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Services</td>\n" +
        "\t<td>" + currentStation.getServices() + "</td>\n" +
        "\t<td>" + changes.getServices() + "</td>\n" +
        "</tr>\n" +

        "<tr>\n" +
        "\t<td>Kommentar</td>\n" +
        "\t<td></td>\n" +
        "\t<td>" + note + "</td>\n" +
        "</tr>\n" +

        "</table>\n" +
        "\n" +
        "</body>";

        return body;
    }

    private static String createHead()
    {
        // The header row and the first column show bold white text on dark blue. Value cells
        // alternate between two pale blue shades by row, with the current column in black and the
        // changes column in red. For example, the name row is the second tr, so nth-child(2n)
        // gives its value cells #D3DFED, while the street row, the third, gets #A6C0DB.
        String head = "<head>\n" +
        "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
        "<title></title>\n" +
        "\n" +
        "<style type=\"text/css\">\n" +
        "\n" +
        "*\n" +
        "{\n" +
        "\tfont-family: sans-serif;\n" +
        "\tfont-size: 12px;\n" +
        "}\n" +
        "\n" +
        "tr.head td, td:first-child\n" +
        "{\n" +
        "\tcolor: white;\n" +
        "\tfont-weight: bold;\n" +
        "\tbackground-color: #4B83B9 !important;\n" +
        "}\n" +
        "\n" +
        "td\n" +
        "{\n" +
        "\tmin-width: 150px;\n" +
        "\tbackground: blue;\n" +
        "\tpadding: 5px 8px;\n" +
        "}\n" +
        "\n" +
        "td:first-child\n" +
        "{\n" +
        "\tcolor: white;\n" +
        "}\n" +
        "\n" +
        "tr:nth-child(2n) td:nth-child(n+2)\n" +
        "{\n" +
        "\tbackground-color: #D3DFED;\n" +
        "}\n" +
        "\n" +
        "tr:nth-child(2n+1) td:nth-child(n+2)\n" +
        "{\n" +
        "\tbackground-color: #A6C0DB;\n" +
        "}\n" +
        "\n" +
        "tr:nth-child(n+2) td:nth-child(2)\n" +
        "{\n" +
        "\tcolor: black;\n" +
        "}\n" +
        "\n" +
        "tr:nth-child(n+2) td:nth-child(3)\n" +
        "{\n" +
        "\tcolor: #e33;\n" +
        "}\n" +
        "\n" +
        "</style>\n" +
        "</head>";

        return head;
    }

    private String noNull(String s)
    {
        return s == null ? "" : s;
    }

}
