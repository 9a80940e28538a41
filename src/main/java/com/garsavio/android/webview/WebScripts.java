/*
 * Produces JavaScript source strings that let the Android side inspect and drive a page in a
 * WebView, addressing elements by numeric RxID attributes. getFullDom carries the whole injected
 * script: running it defines the rx* functions, tags elements with IDs, hooks their click, key-up
 * and change events to report through window.garsavio, and returns the page tree as JSON. Every
 * other builder except getReadyState and isAutomationInjected calls one of those functions by
 * name, so it only works in a page where the getFullDom script has already run.
 * isAutomationInjected checks for that. Nothing here runs the scripts; each method only returns
 * the text.
 */
package com.garsavio.android.webview;

/**
 * Holds only constants, so each static call depends on nothing but its arguments; the order that
 * matters is on the page side, where the getFullDom script must have run first.
 */
public class WebScripts {
	private static final String version = "8";
	// Script injected into the page; defines the rxc* functions called by the commands below.
	private static final String injectedScript =
	"var g_attributes=new Array('abbr','action','align','alt','autocomplete','autofocus','axis','checked','class','colspan','contenteditable','contextmenu','disabled','draggable','enctype','formaction','headers','height','hidden','href','id','max','maxlength','method','min','name','value','title','type','rel','rowspan','scope','src','valign','value','width','hspace','vspace','type','content','http-equiv','target','autocomplete','method','novalidate','height','width','multiple','placeholder','required','for','autoplay','controls','loop','preload','tabindex','label','border','media','fullscreen','state');"+
	"var g_originalHandlers=new Array();"+
	"var g_seen=[];"+
	"var domChangedDisabled=false;"+
	"var rxScale=1.0;"+
	"var rxLastPushUpdate=0;"+
	"var is_uiwebview=/(iPhone|iPod|iPad).*AppleWebKit(?!.*Safari)/i.test(navigator.userAgent);"+
	"function deltaCompare(a,b,c){return Math.abs(a-b)<=c;}"+
	"function rxpRectWidth(rect){return rect.right-rect.left;}"+
	"function rxpRectHeight(rect){return rect.bottom-rect.top;}"+
	"function rxpRectIsEmpty(rect){var k=0.001;return deltaCompare(0,rect.left,k) && deltaCompare(0,rect.top,k) && deltaCompare(0,rxpRectHeight,k) && deltaCompare(0,rxpRectWidth(rect),k);}"+
	"function rxpIsSimpleType(object){return (rxpIsNumeric(object) || rxpIsString(object) || rxpIsBoolean(object));}"+
	"function rxpIsBoolean(object){return (typeof object) == 'boolean';}"+
	"function rxpIsString(object){return (typeof object) == 'string';}"+
	"function rxpIsNumeric(object){return (typeof object) == 'number';}"+
	"function rxpGetRxId(element){if (element.getAttribute){return element.getAttribute('RxID');}return undefined;}"+
	"function rxpInjectGarsavioClickWatcher(x, handler){if (!('hasGarsavioClickWatcher' in x)){x.originalOnClick = x.onclick;x.onclick = handler;x.hasGarsavioClickWatcher = true;}}"+
	"function rxpInjectGarsavioKeyUpWatcher(x, handler){if (!('hasGarsavioKeyUpWatcher' in x)){x.originalOnKeyUp = x.onkeyup;x.onkeyup = handler;x.hasGarsavioKeyUpWatcher = true;}}"+
	"function rxpInjectGarsavioChangeWatcher(x, handler){if (x.nodeName.toLowerCase() == 'select' && !('hasGarsavioChangeWatcher' in x)){x.originalOnChange = x.onchange;x.onchange = handler;x.hasGarsavioChangeWatcher = true;}}"+
	"function rxpEventWasHandeled(object){return 'eventHandeledByGarsavio' in object;}"+
	"function rxpMarkEventHandeled(event){event.eventHandeledByGarsavio = true; }"+
	"function rxpPreventEventBubbling(event){if(!event){event=window.event;}event.cancelBubble;if (event.stopPropagation){event.stopPropagation();}}"+
	"function rxpInjectEventHandlersRecursive(element, injectEventFunc, dllInterfaceFunc) {injectEventFunc(element, dllInterfaceFunc); if (element.childNodes != null && element.childNodes.length > 0){for (var i=0; i < element.childNodes.length; i++) {var child = element.childNodes[i];rxpInjectEventHandlersRecursive(child, injectEventFunc, dllInterfaceFunc);}} }"+
	"function scrollToRightIfNeeded(element){try{var rect=element.getBoundingClientRect();var scaleWidth=screen.width / rxScale;var scrollPos=0;if(rect.width <= scaleWidth){scrollPos=rect.width - (scaleWidth-rect.left);}else{scrollPos=rect.left+rect.width/2-scaleWidth/2;}if(scrollPos > 0){window.scrollBy(scrollPos, 0);}}catch(ex){console.log(ex.description);} }"+
	"function rxpGenerateRxId(){var rxId=window.rxCurrentId;window.rxCurrentId=window.rxCurrentId - 1;return rxId;}"+
	"function rxpInsertIds(){if(!window.rxCurrentId){window.rxCurrentId=-101;}rxpInsertRxIdsRecursive(document); }"+
	"function rxpAddCustomCss(){setTimeout(test, 1000);}"+
	"function test(){var target=document.getElementsByTagName('head')[0];if(!target.hasAttribute('rxstyleset') || !target.getAttribute('rxstyleset')){var style=document.createElement('style');style.type='text/css';style.innerHTML='.rxHighlight { outline: 3px solid red; }';target.appendChild(style);target.setAttribute('rxstyleset', true);}} "+
	"function rxpInsertRxIdsRecursive(node){if (node.hasAttribute && node.setAttribute && !node.hasAttribute('RxID')){node.setAttribute('RxID', rxpGenerateRxId());}for (var i=0; i < node.childNodes.length; i++){rxpInsertRxIdsRecursive(node.childNodes[i]);}}"+
	"function rxpFindElementRecursive(element, rxId){if(rxId==-100){return document;}if (element.getAttribute){if (element.getAttribute('RxID') == rxId){return element;}}for (var i=0; i < element.childNodes.length; i++) {var found=rxpFindElementRecursive(element.childNodes[i], rxId);if (found != undefined){return found;}}return undefined;}"+
	"function rxpShallrxpSkipElement(n){var hasTagName='tagName' in n;if (!hasTagName || n.tagName == 'SCRIPT' || n.tagName == 'STYLE') return true;return false;}"+
	"function rxpSkipElement(node){if (!rxpShallrxpSkipElement(node))return node;for (var i=0; i < node.childNodes.length; i++){var d=node.childNodes[i];if (!rxpShallrxpSkipElement(d))return d; }for (var i=0; i < node.childNodes.length; i++){var d=node.childNodes[i];var res=rxpSkipElement(d);if (res != null)return res;}return null;}"+
	"function rxpGetVisiblityFromStyle(element){if (element.style != null){if (element.style.display == 'none'){return false;}else if (element.style.visibility == 'hidden'){return false;}}return true;}"+
	"function rxpFirstParentVisiblityNonInherit(element){var parent=element.parentNode;while (parent != null){if (parent.style != null && parent.style.visibility != 'inherit'){return rxpGetVisiblityFromStyle(parent);}parent=parent.parentNode;}return true;}"+
	"function rxpCheckIfElementIsVisible(element, rect){var epsilon=0.0001;if (element.style != null){if (deltaCompare(0, rxpRectWidth(rect), epsilon) && deltaCompare(0, rxpRectHeight(rect), epsilon)){return false;}if (element.style.visibility == 'inherit'){return rxpFirstParentVisiblityNonInherit(element);}else{return rxpGetVisiblityFromStyle(element);}}return true;}"+
	"function rxpBuildJsonElement(node){var e={};try{e.Type=node.tagName;var rect=node.getBoundingClientRect();var scale=rxScale;if (is_uiwebview && node.tagName.toLowerCase() == 'body'){scale=1.0;}if (rect != null){e.RectL=(rect.left*scale);e.RectR=(rect.right*scale);e.RectT=(rect.top*scale);e.RectB=(rect.bottom*scale);}"+
	"if (node.tagName.toLowerCase() == 'body' || node.tagName.toLowerCase() == 'html'){e.RectR=e.RectR - e.RectL;e.RectB=e.RectB - e.RectT;e.RectL=0;e.RectT=0;}if(node.getAttribute){e.RxId=node.getAttribute('RxID');e.Visible=rxpCheckIfElementIsVisible(node, rect);e.Attributes={'TagName':node.tagName,'PlatformClass':'UIWebViewDomElement'};e.Attributes.TagValue=\"\";if (node.value){e.Attributes.TagValue=node.value;}for(var i = 0; i < g_attributes.length; i++){var a=g_attributes[i];value=node[a];if ((value != null) &&((\"\" + value) != \"\") &&(typeof (value) != \"object\")){value=value;}else if (node.hasAttribute(a)){value=node.getAttribute(a);}else{value=null;}if (typeof (value) == \"boolean\"){value=(value) ? \"True\" : \"False\";}else if (value != null){value=\"\" + value;}if (value && rxpIsSimpleType(value)){e.Attributes[a]=value;}}var childNodes=node.childNodes;var text=\"\";for(var i = 0; i < childNodes.length; i++){var n=childNodes[i];if (n.nodeType == 3){var nodeText=n.nodeValue;if (nodeText){nodeText=nodeText.trim();if (nodeText.length > 0){text=text + nodeText;}}}}e.Attributes.InnerText=unescape(text);}return e;}catch(e){console.log(e.description);return null;}}"+
	"function rxpGetFull(node){if (rxpShallrxpSkipElement(node) ){node=rxpSkipElement(node);}if (node == null){return null;}var json=[];json=rxpBuildJsonElement(node);json.Children=[];for (var i=0; node.childNodes != null && i < node.childNodes.length; i++){var d=node.childNodes[i];var child=rxpGetFull(d);if (child != null){json.Children.push(child);}}return json;}"+
	"function rxpUnHighlightAll(element){rxpUnHighlightElement(element);for (var i=0; element.childNodes != null && i < element.childNodes.length; i++){var d=element.childNodes[i];rxpUnHighlightAll(d);}}"+
	"function rxpUnHighlightElement(element){if ('className' in element){element.className=element.className.replace(/rxHighlight(?!\\S)/g, '');}}"+
	"function rxpSendIosCallback(eventName, info){var iframe=document.createElement(\"IFRAME\");iframe.setAttribute(\"src\", 'jsrxcall:' + eventName + '/' + info);document.documentElement.appendChild(iframe);iframe.parentNode.removeChild(iframe);iframe=null;}"+
	"function rxpIosGarsavioClickEventHandler(event){if (!rxpEventWasHandeled(event)){rxpMarkEventHandeled(event);rxpSendIosCallback('clickevt', rxpGetRxId(this));}if (this.originalOnClick){this.originalOnClick(event);}}"+
	"function rxpIosGarsavioKeyUpEventHandler(event){if (!rxpEventWasHandeled(event)){rxpMarkEventHandeled(event);var value=this.value;if (rxpIsString(value)){value=unescape(value);}if (value != null && value != 'undefined'){rxpSendIosCallback('keyupevt', rxpGetRxId(this) + '/' + value);}}if (this.originalOnKeyUp){this.originalOnKeyUp(event);}}"+
	"function rxciInjectIosEventHandlers(){rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioClickWatcher, rxpIosGarsavioClickEventHandler);rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioKeyUpWatcher, rxpIosGarsavioKeyUpEventHandler);}"+
	"function rxpAndroidGarsavioClickEventHandler(event){if (!rxpEventWasHandeled(event)){rxpMarkEventHandeled(event);if (window.garsavio){var id=rxpGetRxId(this).toString();asyncEvent(rxOnClick, id);}}if (this.originalOnClick){this.originalOnClick(event);}}"+
	"function rxOnClick(param){window.garsavio.OnClickEvent(param);}"+
	"function rxpAndroidGarsavioKeyUpEventHandler(event){if (!rxpEventWasHandeled(event)){rxpMarkEventHandeled(event);var value=this.value;if (value != null && value != 'undefined'){if (window.garsavio){var info=rxpGetRxId(this).toString() + ';' + value.toString();asyncEvent(rxOnKey, info);}}}if (this.originalOnKeyUp){this.originalOnKeyUp(event);}}"+
	"function rxOnKey(param){window.garsavio.OnKeyEvent(param);}"+
	"function rxpAndroidGarsavioChangeEventHandler(event){if (!rxpEventWasHandeled(event)){rxpMarkEventHandeled(event);var value=this.value;if (value != null && value != 'undefined'){if (window.garsavio){var info=rxpGetRxId(this).toString() + ';' + value.toString();asyncEvent(rxOnChange, info);}}}if (this.originalOnChange){this.originalOnChange(event);}}"+
	"function rxOnChange(param){window.garsavio.OnChangedEvent(param);}"+
	"function asyncEvent(func, param){func(param);}"+
	"function rxcaInjectAndroidEventHandlers(){rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioClickWatcher, rxpAndroidGarsavioClickEventHandler);rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioKeyUpWatcher, rxpAndroidGarsavioKeyUpEventHandler);rxpInjectEventHandlersRecursive(document, rxpInjectGarsavioChangeWatcher, rxpAndroidGarsavioChangeEventHandler);if (!window.isSignaling){window.isSignaling=true;rxcaSignalInjected();rxcaPeriodicUpdate();}}"+
	"function rxcaReturnToAndroidCallback(result){window.garsavio.ReturnResult(result);}"+
	"function rxcaPushUpdate(period){try{var now=new Date().getTime();if ((now - rxLastPushUpdate) > period && window.rxNotUpdating == true){window.rxNotUpdating=false;rxLastPushUpdate=now;rxcInitAutomation();rxcaInjectAndroidEventHandlers();window.garsavio.UpdateDom(rxcGetFull(rxScale));}}catch(e){console.error(e);}finally{window.rxNotUpdating=true;}}"+
	"function rxcaSignalInjected(){window.setTimeout('rxcaSignalInjected();', 500);window.garsavio.SignalInjected();}"+
	"function rxcaPeriodicUpdate(){window.setTimeout('rxcaPeriodicUpdate();', 3000);rxcaPushUpdate(2000);}"+
	"function rxcInitAutomation(){rxpInsertIds();rxpAddCustomCss();}"+
	"function rxcGetFull(scale){var protoToJsonA=null;var protoToJsonO=null;try{if (Array.prototype != undefined && Array.prototype != null){protoToJsonA=Array.prototype.toJSON;delete Array.prototype.toJSON;}if (Object.prototype != undefined && Object.prototype != null){protoToJsonO=Object.prototype.toJSON;delete Object.prototype.toJSON;}rxScale=scale;g_seen=[];json=rxpGetFull(document);var json2=JSON.stringify(json);}catch(e){console.error(e);}finally{if (protoToJsonA != null){Array.prototype.toJSON=protoToJsonA;}if(protoToJsonO != null){Object.prototype.toJSON=protoToJsonO;}}return json2;}"+
	"function rxcGetElementRect(id){var element=rxpFindElementRecursive(document, id);if (element != null && element != undefined){var rect=element.getBoundingClientRect();return (rect.left * rxScale) + ';' + (rect.top * rxScale) + ';' + (rect.right * rxScale) + ';' + (rect.bottom * rxScale);}else{return '-1;-1;-1;-1';}}"+
	"function rxcGetElementInfo(id, scale){rxScale=scale;var element=rxpFindElementRecursive(document, id);if (element != null && element != undefined){var rect=element.getBoundingClientRect();return element.nodeName + ('#') + (rect.left * rxScale) + ';' + (rect.top * rxScale) + ';' + (rect.right * rxScale) + ';' + (rect.bottom * rxScale);}else{return '#-1;-1;-1;-1';}}"+
	"function rxcScrollElementIntoView(id, scale){rxScale=scale;var element=rxpFindElementRecursive(document, id);if (element != null && element != undefined){element.scrollIntoViewIfNeeded();window.setTimeout(scrollToRightIfNeeded, 100, element);return \"OK\";}return \"ERROR\";}"+
	"function rxcSetElementAttribute(id, name, value){if (name.toUpperCase() === 'TagValue'.toUpperCase()) {name='value';}var element=rxpFindElementRecursive(document, id);if (element != null){element.focus();element[name]=value;window.setTimeout(function(){if (element.nodeName.toLowerCase() == 'input'){var evt=document.createEvent('UIEvents');evt.initUIEvent('keypress', true, true, window, 1);element.dispatchEvent(evt);}else{var evt=document.createEvent('UIEvents');evt.initUIEvent('change', true, true, window, 1);element.dispatchEvent(evt);}}, 1);}else{return 'Element with id ' + id + 'was not found.';}}"+
	"function rxcHighlightElement(id){var element=rxpFindElementRecursive(document, id);if ('className' in element){element.className += ' rxHighlight';}}"+
	"function rxcClick(id){var element=rxpFindElementRecursive(document, id);var clickEvent=document.createEvent (\"MouseEvents\");clickEvent.initEvent (\"click\", true, true);element.dispatchEvent(clickEvent);}"+
	"function rxcUnHighlightElement(id){var element=rxpFindElementRecursive(document, id);rxpUnHighlightElement(element);}"+
	"function rxcGetInnerHtml(id){var element=rxpFindElementRecursive(document, id);return element.innerHTML;}"+
	"function rxcSetStyle(id, name, value){var element=rxpFindElementRecursive(document, id);element.style.setProperty(name, value, '');}"+
	"function rxcGetStyle(id, name){var element=rxpFindElementRecursive(document, id);var styles=window.getComputedStyle(element);var element=styles[(name)];return element;}"+
	"function rxcGetHtml(){return document.documentElement.innerHTML;}"+
	"function rxcUnHighlightAll(){rxpUnHighlightAll(document);}"+
	"function rxcCall(script){try{return eval(script)();}catch(e){return \"Invalid script. \"+e;}}"
	;

	/**
	 * Reads document.readyState directly and calls no rx function, so it works even before the
	 * getFullDom script has been loaded into the page.
	 */
	public static String getReadyState() {
		return JsCommandBuilder.emptyResult().appendRaw("document.readyState").build();
	}
	
	/**
	 * rxcGetHtml returns document.documentElement.innerHTML, so the result is the content of the
	 * html element without its own outer tag.
	 */
	public static String getHtml() {
		return JsCommandBuilder.emptyResult().callFunction("rxcGetHtml").build();
	}
	
	/**
	 * rxcUnHighlightAll walks every node from document and strips the rxHighlight class token with
	 * a global regex. Only the token is removed and the spaces around it stay, e.g. 'btn
	 * rxHighlight' becomes 'btn '.
	 */
	public static String unHighlightAll() {
		return JsCommandBuilder.emptyVoid().callFunction("rxcUnHighlightAll").build();
	}
	
	/**
	 * Probes for rxcInitAutomation, one of the functions the getFullDom script defines. After a
	 * navigation the page's globals are gone and the answer is 'false'. The result is sent through
	 * window.garsavio.ReturnResult as the string 'true' or 'false', not as a boolean.
	 */
	public static String isAutomationInjected() {
		return JsCommandBuilder.emptyScript()
			.appendRaw("if(typeof rxcInitAutomation == 'function')")
			.appendRaw("{ window.garsavio.ReturnResult('true'); }")
			.appendRaw("else")
			.appendRaw("{ window.garsavio.ReturnResult('false'); }")
			.build();
	}
	
	/**
	 * The script first redefines every rx function, then assigns IDs and hooks events, and only
	 * then serializes. rxcGetFull stores pixelScale in the page's rxScale and removes any
	 * Array/Object prototype toJSON so page libraries cannot change JSON.stringify; the finally
	 * block puts them back. Script and style elements and non-element nodes are skipped. Each
	 * element gets Type, RxId, Visible, the rect scaled by pixelScale (body/html moved to 0,0),
	 * the listed attributes with booleans as 'True'/'False', and InnerText, the trimmed direct
	 * text nodes joined. With scale 2, a left edge of 10 gives RectL 20.
	 */
	public static String getFullDom(float pixelScale) {
		// IDs come from window.rxCurrentId, which starts at -101 and counts down (-101, -102,
		// ...). Only nodes without an RxID get a new one, so rerunning keeps the existing IDs. The
		// watcher flags stop a handler from being wrapped twice. The first run also starts
		// SignalInjected every 500 ms and a 3000 ms update loop. Because window.rxNotUpdating
		// starts undefined, the first tick only sets it true, and the next tick pushes UpdateDom,
		// since now - 0 exceeds 2000.
		return JsCommandBuilder
			.rawScript(injectedScript)
			.appendRaw(" rxcInitAutomation(); rxcaInjectAndroidEventHandlers();")
			.appendRaw(" window.garsavio.ReturnResult(rxcGetFull(" + pixelScale + "));")
			.build();
	}
	
	/**
	 * The element is found by a depth-first search for a matching RxID; -100 maps to document
	 * itself. The result is 'NODENAME#l;t;r;b' with each edge multiplied by pixelScale, e.g. a DIV
	 * at 5,10,55,30 with scale 2 gives 'DIV#10;20;110;60'. If no element matches, the result is
	 * '#-1;-1;-1;-1'. The call also stores pixelScale in rxScale, which getElementRect then
	 * reuses.
	 */
	public static String getElementInfo(int elementId, float pixelScale)
	{
		return JsCommandBuilder.emptyResult().callFunction("rxcGetElementInfo", elementId, pixelScale).build();
	}
	
	/**
	 * Reads the property from window.getComputedStyle, so the value reflects stylesheets as well
	 * as inline style. stylename is used directly as the key into that style object.
	 */
	public static String getStyle(int elementId, String stylename) {
		return JsCommandBuilder.emptyResult().callFunction("rxcGetStyle", elementId, stylename).build();
	}
	
	/**
	 * An attribute named 'TagValue' in any letter case becomes 'value', matching the TagValue key
	 * in the DOM JSON. The element is focused and then assigned as a JS property, not through
	 * setAttribute, so 'value' changes the live field. About 1 ms later a bubbling keypress event
	 * is dispatched on input elements and a change event on any other element.
	 */
	public static String setAttribute(int elementId, String attribute, String value) {
		return JsCommandBuilder.emptyVoid().callFunction("rxcSetElementAttribute", elementId, attribute, value).build();
	}
	
	/**
	 * rxcCall evals the string and then calls the result, so method must evaluate to a function,
	 * e.g. '(function(){return document.title;})'. Any thrown error, including a result that is
	 * not a function, is returned as 'Invalid script. ' followed by the error.
	 */
	public static String executeScript(String method) {
		return JsCommandBuilder.emptyResult().callFunction("rxcCall", method).build();
	}
	
	/**
	 * The page calls scrollIntoViewIfNeeded and, 100 ms later, scrolls horizontally within a
	 * visible width of screen.width / pixelScale. An element no wider than that is scrolled so its
	 * right edge shows; a wider one is centered. Example: screen width 1080 and scale 2 give 540;
	 * left 500 and width 100 give 100 - (540 - 500) = 60, so the page scrolls 60 to the right.
	 */
	public static String scrollIntoView(int elementId, float pixelScale) {
		return JsCommandBuilder.emptyVoid().callFunction("rxcScrollElementIntoView", elementId, pixelScale).build();
	}
	
	/**
	 * Uses style.setProperty with an empty priority, so the value goes into the inline style
	 * without !important. The name must be in CSS form, e.g. 'background-color'.
	 */
	public static String setStyle(int elementId, String stylename, String value) {
		return JsCommandBuilder.emptyResult().callFunction("rxcSetStyle", elementId, stylename, value).build();
	}
	
	/**
	 * Same rect string as getElementInfo but without the node name. It scales by whatever rxScale
	 * was last set by getFullDom, getElementInfo or scrollIntoView, or 1.0 right after the script
	 * loads.
	 */
	public static String getElementRect(int elementId) {
		return JsCommandBuilder.emptyResult().callFunction("rxcGetElementRect", elementId).build();
	}
	
	/**
	 * Appends ' rxHighlight' to the class. The red 3 px outline comes from a style element that
	 * the getFullDom script adds to head about 1 s after it runs, and only once, because head is
	 * marked rxstyleset. Repeated calls add duplicate tokens, and the global regex in
	 * unhighlighting removes them all.
	 */
	public static String highlight(int elementId) {
		return JsCommandBuilder.emptyVoid().callFunction("rxcHighlightElement", elementId).build();
	}
	
	/**
	 * Returns innerHTML of the element whose RxID matches elementId, found by the same depth-first
	 * search from document.
	 */
	public static String getInnerHtml(int elementId) {
		return JsCommandBuilder.emptyResult().callFunction("rxcGetInnerHtml", elementId).build();
	}
	
	/**
	 * Dispatches a synthetic bubbling, cancelable click event. That event reaches the onclick
	 * watcher installed by getFullDom, which reports the element's RxID through OnClickEvent and
	 * then runs the page's original handler. The watcher flags the event, so ancestors it bubbles
	 * to do not report it again.
	 */
	public static String click(int elementId) {
		return JsCommandBuilder.emptyVoid().callFunction("rxcClick", elementId).build();
	}
}
