// Stand-in for the server's DomainConstants: schema names of the application.
package com.matrixone.apps.domain;

public interface DomainConstants
{
    String TYPE_PART = "Part";
    String RELATIONSHIP_PART_SPECIFICATION = "Part Specification";
}
