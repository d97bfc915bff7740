/*
 * Answers the router's calls from a folder of files: addMap writes a template and description
 * under an id from File.createTempFile, listMaps pairs each template with its description in name
 * order, and transformByRef reads a kept template through file(), which rejects ids with a path
 * separator or no file, then runs transform.
 */
package com.pelrivan.standin;

import com.pelrivan.goxmltransform.GoXMLTransformManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the maker's transform server, the SOAP service urn:goxml-transform
 * that TransformClient calls (it can't be had). StandInServers deploys it in
 * Apache SOAP's RPC router.
 * <p>
 * Templates added with addMap are kept in a folder as &lt;id&gt;.xch with their
 * description in &lt;id&gt;.txt. transform and transformByRef hand the template
 * and the input to GoXMLTransformManager and answer with its output; an
 * exception from the engine goes back as a SOAP fault carrying its message.
 * The username and password are not checked.
 */
public class TransformService {

  static final String TEMPLATE = ".xch";
  static final String DESCRIPTION = ".txt";

  // The folder the templates are kept in.
  File folder;

  public TransformService(File folder) {
    this.folder = folder;
  }

  /**
   * @return the output of the template for the input
   */
  public String transform(String username, String password, String mappingTemplate,
    String input, boolean validateTemplate) throws Exception {

    GoXMLTransformManager manager = new GoXMLTransformManager(validateTemplate);
    manager.setTemplate(mappingTemplate);
    manager.transform(input);
    return manager.getLatestOutput();

  }

  /**
   * @return the output of the template kept under mapId for the input
   */
  public String transformByRef(String username, String password, String mapId, String input)
    throws Exception {

    return transform(username, password, Files.readString(file(mapId, TEMPLATE).toPath()), input, false);

  }

  /**
   * Keeps the template under a new id.
   * @return the id
   */
  public String addMap(String username, String password, String mappingTemplate, String descrip)
    throws IOException {

    folder.mkdirs();
    File template = File.createTempFile("map", TEMPLATE, folder);
    String mapId = template.getName().substring(0, template.getName().length() - TEMPLATE.length());
    Files.writeString(template.toPath(), mappingTemplate);
    Files.writeString(new File(folder, mapId + DESCRIPTION).toPath(), descrip);
    return mapId;

  }

  /**
   * Removes the template kept under mapId.
   */
  public String deleteMap(String username, String password, String mapId) throws IOException {

    file(mapId, TEMPLATE).delete();
    new File(folder, mapId + DESCRIPTION).delete();
    return mapId + " deleted";

  }

  /**
   * @return "id description" of each template kept
   */
  public String[] listMaps(String username, String password) throws IOException {

    String[] names = folder.list();
    if (names == null) {
      names = new String[0];
    }
    Arrays.sort(names);
    int count = 0;
    for (int i = 0; i < names.length; i++) {
      if (names[i].endsWith(TEMPLATE)) {
        String mapId = names[i].substring(0, names[i].length() - TEMPLATE.length());
        names[count++] = mapId + " " + Files.readString(new File(folder, mapId + DESCRIPTION).toPath());
      }
    }
    return Arrays.copyOf(names, count);

  }

  /**
   * @return the file of a kept template
   * @exception IOException there is no template under mapId
   */
  File file(String mapId, String extension) throws IOException {

    File file = new File(folder, mapId + extension);
    if (mapId.indexOf(File.separatorChar) >= 0 || mapId.indexOf('/') >= 0 || !file.isFile()) {
      throw new IOException("No map with id " + mapId);
    }
    return file;

  }

}
