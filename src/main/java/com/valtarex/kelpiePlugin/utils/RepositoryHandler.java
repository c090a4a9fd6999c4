package com.valtarex.kelpiePlugin.utils;

import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.Map;

/**
 * The plug-in's access to the host's repository of entities, made in setup.
 */
public class RepositoryHandler
{
    private static RepositoryHandler s_instance;

    private RepositoryService m_repositoryService;

    private RepositoryHandler(RepositoryService repositoryService)
    {
        m_repositoryService = repositoryService;
    }

    public static RepositoryHandler createHandler(RepositoryService repositoryService)
    {
        s_instance = new RepositoryHandler(repositoryService);
        return s_instance;
    }

    public static RepositoryHandler getInstance()
    {
        return s_instance;
    }

    /** The entity map of the repository entity oid, null if the host has none. */
    public Map getEntity(long oid)
    {
        return m_repositoryService.getEntity(oid);
    }
}
