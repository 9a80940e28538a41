package pl.velvolin.helpers;

/**
 * Holds a link's URL and its start and end positions in the text.
 */
class LinkSpec
{
	String url;
	
	int start;
	int end;
	
	
}
