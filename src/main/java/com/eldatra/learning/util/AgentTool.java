/*
 * Helpers for running code over agents kept in a directory repository. main treats the current
 * directory as the repository and, for each direct subdirectory holding agent.xml, loads the agent
 * and passes it to doAgent. doAgent writes a .agentInfo file with the agent id and its first entry
 * connector's URL into the agent directory, and a .wrapperInfo file with the wrapper id into each
 * wrapper's folder under Wrappers. findAgentDirectory and doAgentInDir handle a single agent found
 * from the current directory.
 */
package com.eldatra.learning.util;

import com.eldatra.common.data.hierarchy.HierarchicalId;
import com.eldatra.common.persistence.ObjectFactory;
import com.eldatra.wrap.agent.Agent;
import com.eldatra.wrap.agent.Connector;
import com.eldatra.wrap.agent.Wrapper;
import com.eldatra.wrap.agent.repository.AgentRepository;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocal;
import com.eldatra.wrap.agent.repository.AgentRepositoryLocalFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

/**
 * A harness for writing code that works on agents
 */
public class AgentTool {

    /**
     * Refreshes the hierarchy before returning, so callers can look agents up by id right away.
     */
    public static AgentRepository getRepository (String repositoryDirectory) throws Exception {
        final AgentRepositoryLocalFactory factory =
            (AgentRepositoryLocalFactory) ObjectFactory.getFactory (AgentRepositoryLocal.class);
        AgentRepository repository = (AgentRepository) factory.retrieveObject (repositoryDirectory);
        repository.refreshHierarchy ();
        return repository;
    }

    /**
     * Climbs from the canonical current directory through its parents and returns null when no
     * directory up to the filesystem root holds agent.xml.
     */
    public static File findAgentDirectory () throws Exception {
        File f =  new File (".").getCanonicalFile ();
        while (f != null && ! (new File (f, "agent.xml")).exists ()) {
            f = f.getParentFile ();
        }
        return f;
    }

    public static void doAgentInDir (File agentDir) throws Exception {
	String agentName = agentDir.getAbsolutePath ();
	// The repository is rooted at the agent directory's parent, and the agent id is derived from
	// the agent's absolute path.
	AgentRepository repository = getRepository (agentName + "/..");
	HierarchicalId agentId =
	    ((AgentRepositoryLocal) repository).makeHierarchicalId (agentName);

	Agent agent = repository.getAgent (agentId);
	doAgent (agent, agentDir);
    }

    public static void doAgentsInDir (File dir) throws Exception {
	AgentRepository repository = getRepository (dir.getAbsolutePath ());

	// Only direct children are checked for agent.xml; nested agents are not searched.
	File[] files = dir.listFiles ();
	for (int i = 0; i < files.length; i++) {
	    if (new File (files[i], "agent.xml").exists ()) {
		String agentName = files[i].getAbsolutePath ();
		HierarchicalId agentId =
		    ((AgentRepositoryLocal) repository).makeHierarchicalId (agentName);
		System.out.println (files[i].getAbsolutePath ());
		Agent agent = repository.getAgent (agentId);
		doAgent (agent, files[i]);
	    }

	}
    }

    public static void doAgent (Agent agent, File agentDir) throws Exception {
	System.out.println ("Processing agent " + agent.getId ());
	
	// Save agent information
	FileWriter writer =
	    new FileWriter (new File (agentDir, ".agentInfo"));
	// The file holds the id and a comma, then the URL of the first entry connector only; with no
	// entry connectors it ends at the comma.
	writer.write (agent.getId () + ",");
	Iterator it = agent.getEntryConnectors ().iterator ();
	if (it.hasNext ()) {
	    Connector connector = (Connector) it.next ();
	    writer.write (connector.getRequestDeclaration ().getUrl ().getValue ());
	}
	writer.close ();
	
	// Save wrapper information
	it = agent.getWrappers ().iterator ();
	while (it.hasNext ()) {
	    Wrapper wrapper = (Wrapper) it.next ();
	    System.out.println (wrapper.getId () + " -> " + wrapper.getFolderId ());
	    File wrapperInfo =
		new File (agentDir, "Wrappers/" + wrapper.getFolderId () + "/.wrapperInfo");
	    writer = new FileWriter (wrapperInfo);
	    writer.write (wrapper.getId ());
	    writer.close ();
	}
    }

    public static void main (String [] args) throws Exception {
    	doAgentsInDir (new File (".").getCanonicalFile ());
    }
}
