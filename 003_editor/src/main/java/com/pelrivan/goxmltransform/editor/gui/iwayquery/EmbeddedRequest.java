package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * iWay Embedded Request Tree.
 */
public class EmbeddedRequest extends DefaultMutableTreeNode {

    /**
     * Returns an empty Embedded Request Tree Object.
     */
    public EmbeddedRequest() {
        // The tree is eda > request > (agent, connection > (dsn, user, password, sql > query)).
        // The setters below find nodes by child index, so the order of these add calls must not
        // change.
        super();

        // "eda" node
        setUserObject(new MapRule("eda", new Input("", Input.FROM_CONSTANT), Data.PARENT, 2, this));
        // "request" node
        final MapRule mrRequest = new MapRule("request", new Input("", Input.FROM_CONSTANT), Data.PARENT, 1, this);
        final DefaultMutableTreeNode request = new DefaultMutableTreeNode(mrRequest);
        add(request);

        // "agent" node
        final MapRule mrAgent = new MapRule("agent", new Input("XDColAgent", Input.FROM_CONSTANT), Data.ATTRIBUTE, 1, this);
        final DefaultMutableTreeNode agent = new DefaultMutableTreeNode(mrAgent);
        request.add(agent);
        // "connection" node
        final MapRule mrConnection = new MapRule("connection", new Input("", Input.FROM_CONSTANT), Data.PARENT, 1, this);
        final DefaultMutableTreeNode connection = new DefaultMutableTreeNode(mrConnection);
        request.add(connection);

        // "dsn" node
        final MapRule mrDsn = new MapRule("dsn", new Input("", Input.FROM_CONSTANT), Data.ELEMENT, 1, this);
        final DefaultMutableTreeNode dsn = new DefaultMutableTreeNode(mrDsn);
        connection.add(dsn);

        // "user" node
        final MapRule mrUser = new MapRule("user", new Input("", Input.FROM_CONSTANT), Data.ELEMENT, 1, this);
        final DefaultMutableTreeNode user = new DefaultMutableTreeNode(mrUser);
        connection.add(user);

        // "password" node
        final MapRule mrPassword = new MapRule("password", new Input("", Input.FROM_CONSTANT), Data.ELEMENT, 1, this);
        final DefaultMutableTreeNode password = new DefaultMutableTreeNode(mrPassword);
        connection.add(password);

        // "sql" node
        final MapRule mrSql = new MapRule("sql", new Input("", Input.FROM_CONSTANT), Data.PARENT, 1, this);
        final DefaultMutableTreeNode sql = new DefaultMutableTreeNode(mrSql);
        connection.add(sql);

        // "query" node
        final MapRule mrQuery = new MapRule("query", new Input(new Select()), Data.ELEMENT, 1, this);
        final DefaultMutableTreeNode query = new DefaultMutableTreeNode(mrQuery);
        sql.add(query);

    }

    /**
     * Sets a new Agent.
     * @param agent new Agent.
     */
    public void setAgent(final String agent) {
        // Child path 0/0 is request > agent.
        final DefaultMutableTreeNode dmtnAgent = (DefaultMutableTreeNode) getChildAt(0).getChildAt(0);
        final MapRule mr = (MapRule) dmtnAgent.getUserObject();
        mr.getInput().setConstant(agent);
    }

    /**
     * Sets a new DSN.
     * @param dsn new DSN.
     */
    public void setDsn(final String dsn) {
        // Child path 0/1/0 is request > connection > dsn.
        final DefaultMutableTreeNode dmtnDNS = (DefaultMutableTreeNode) getChildAt(0).getChildAt(1).getChildAt(
                0);
        final MapRule mr = (MapRule) dmtnDNS.getUserObject();
        mr.getInput().setConstant(dsn);
    }

    /**
     * Sets a new User.
     * @param user new User.
     */
    public void setUser(final String user) {
        // Child path 0/1/1 is request > connection > user.
        final DefaultMutableTreeNode dmtnUSER = (DefaultMutableTreeNode) getChildAt(0).getChildAt(1).getChildAt(
                1);
        final MapRule mr = (MapRule) dmtnUSER.getUserObject();
        mr.getInput().setConstant(user);
    }

    /**
     * Sets a new Password.
     * @param password Password.
     */
    public void setPassword(final String password) {
        // Child path 0/1/2 is request > connection > password.
        final DefaultMutableTreeNode dmtnPassword = (DefaultMutableTreeNode) getChildAt(0).getChildAt(
                1).getChildAt(2);
        final MapRule mr = (MapRule) dmtnPassword.getUserObject();
        mr.getInput().setConstant(password);
    }

    /**
     * Checks whether the MapRule is a query or not.
     * @param mr MapRule to be checked.
     * @return true if the MapRule is a query; false otherwise.
     */
    public static boolean isQuery(final MapRule mr) {
        // Both the output name and a fixed value of 1 must match, so another node named "query"
        // with a different fixed value does not count.
        return (mr.getOutput().equals("query") && mr.getFixed() == 1);
    }

    /**
     * Checks whether the MapRule is a password or not.
     * @param mr MapRule to be checked.
     * @return true if the MapRule is a password; false otherwise.
     */
    public static boolean isPassword(final MapRule mr) {
        return (mr.getOutput().equals("password") && mr.getFixed() == 1);
    }

    /**
     * Converts the password to string consisting of '*'s.
     * @param mr MapRule to be checked.
     * @return string consisting of '*'s.
     */
    public static String makePassword(final MapRule mr) {
        // One '*' per character, so the mask shows the password's length. An empty input gives an
        // empty string.
        final int length = mr.getInput().toString().length();
        final StringBuffer sb = new StringBuffer(length);
        for (int n = 0; n < length; n++) {
            sb.append('*');
        }

        return sb.toString();
    }

    /**
     * Reports whether the MapRule can not be deleted or not.
     * @param mr MapRule to be checked.
     * @return true if the MapRule can not be deleted; false otherwise.
     */
    public static boolean isFixed(final MapRule mr) {
        // Fixed values 1 and 2 both block deletion. Any other value, such as 0, allows it.
        return (mr.getFixed() == 2 ||
                mr.getFixed() == 1);
    }
}
