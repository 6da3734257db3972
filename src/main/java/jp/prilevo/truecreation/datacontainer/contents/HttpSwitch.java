/*
 * Serializable record with an id and a name.
 */
package jp.prilevo.truecreation.datacontainer.contents;

import java.io.Serializable;

public class HttpSwitch implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
}
