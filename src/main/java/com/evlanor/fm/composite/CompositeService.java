/*
 * Spring service that reuses DefaultService and only overrides the namespace string returned for
 * its queries.
 */
package com.evlanor.fm.composite;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class CompositeService extends DefaultService {

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.composite.Composite";
	}
	
}
