/*
 * Produces an OpenVPN configuration text from a connection configuration. buildDocument builds a
 * small XML tree that holds the protocol and one ip element per server endpoint. generateConfig
 * runs that tree through the ovpnTemplate.xslt asset with a JAXP transformer, then appends an
 * auth-user-pass block with the stored credentials. Any failure, checked or not, propagates
 * unchanged through rethrowUnchecked.
 */
package com.valtavo.network.config;

import android.content.Context;

import com.valtavo.network.general.entities.OpenVPNConnectionProtocol;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ConfigFileBuilder {
    public static final ConfigFileBuilder INSTANCE = new ConfigFileBuilder();

    private ConfigFileBuilder() {
    }

    /**
     * The tree has the shape configuration (with a protocol attribute) > ips > one ip element per
     * endpoint, each with a destination attribute.
     */
    private Document buildDocument(String serverIP, OpenVPNConnectionProtocol protocol) throws ParserConfigurationException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element configuration = document.createElement("configuration");
        document.appendChild(configuration);
        configuration.setAttribute("protocol", protocol.getValue());
        Element ips = document.createElement("ips");
        if (protocol == OpenVPNConnectionProtocol.TCP) {
            ips.appendChild(createIpElement(document, serverIP, "8443"));
        } else {
            Iterable iterable = CollectionsKt.listOf(new String[]{"1231", "1232", "1233", "1234"});
            // All elements are created first and then appended in list order, so the port order is
            // kept.
            Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                destination.add(createIpElement(document, serverIP, (String) it.next()));
            }
            Iterator it2 = destination.iterator();
            while (it2.hasNext()) {
                ips.appendChild((Element) it2.next());
            }
        }
        configuration.appendChild(ips);
        return document;
    }

    private static Element createIpElement(Document document, String serverIP, String port) {
        Element element = document.createElement("ip");
        // Host and port are joined by a single space.
        element.setAttribute("destination", serverIP + " " + port);
        return element;
    }

    public final String generateConfig(Context context, OpenVPNConnectionConfiguration connectionConfiguration) {
        InputStream template = null;
        try {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(connectionConfiguration, "connectionConfiguration");
            String serverIP = connectionConfiguration.getServerIP();
            OpenVPNConnectionProtocol protocol = connectionConfiguration.getConnectionProtocol();
            // The template is read from the app's assets on every call. A missing asset throws
            // IOException, which leaves the method unchecked.
            template = context.getAssets().open("ovpnTemplate.xslt");
            StreamSource templateStream = new StreamSource(template);
            Document document = buildDocument(serverIP, protocol);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(output);
            // The XSLT source compiles a transformer, which writes the DOM's transformed output
            // into an in-memory byte buffer.
            TransformerFactory.newInstance().newTransformer(templateStream).transform(new DOMSource(document), result);
            // toString decodes the bytes with the platform default charset.
            String resultString = result.getOutputStream().toString();
            // Credentials are appended as written after the transformed text: the username line,
            // then the password line, inside an inline auth-user-pass block.
            return resultString + "\n<auth-user-pass>\n" + connectionConfiguration.getUsername() + "\n" + connectionConfiguration.getPassword() + "\n</auth-user-pass>";
        } catch (Throwable throwable) {
            // rethrowUnchecked always throws, so this throw statement only lets the method end
            // without returning a value.
            throw rethrowUnchecked(throwable);
        } finally {
            // The template stream is closed on success and on error alike.
            try {
                if (template != null) {
                    template.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
