/*
 * The reader page of the EPUB reader. The book is served at rootUrl (http://127.0.0.1:8080/),
 * its files under their paths in the EPUB. Each document of the spine is shown in the frame,
 * laid out in columns of the frame's width, one column a page.
 *
 * Commands (from ReadiumJSApi): ReadiumReader.openBook(data), openPageLeft(), openPageRight(),
 * bookmarkCurrentPage(), updateSettings(settings).
 * Answers (to the app's "LauncherUI"): onReaderInitialized(), onPaginationChanged(json),
 * getBookmarkData(json {idref, contentCFI}). A contentCFI here is the page number in its document.
 */
var ReadiumReader = (function () {
    var rootUrl = null;
    var packageDir = '';
    var spine = [];
    var settings = { fontSize: 100, columnGap: 25 };
    var index = -1;
    var page = 0;
    var pageCount = 1;
    var pendingPage = 0;
    var pendingFragment = null;

    function ui() {
        return window.LauncherUI;
    }

    function frame() {
        return document.getElementById('epub-frame');
    }

    function fetchText(url, done) {
        var request = new XMLHttpRequest();
        request.onreadystatechange = function () {
            if (request.readyState === 4) {
                done(request.status === 200 || request.status === 0 ? request.responseText : null);
            }
        };
        request.open('GET', url, true);
        request.send();
    }

    function parseXml(text) {
        return new DOMParser().parseFromString(text, 'application/xml');
    }

    function byName(doc, name) {
        return doc.getElementsByTagNameNS('*', name);
    }

    /** The path with "." and ".." resolved and %-escapes decoded. */
    function normalize(path) {
        var out = [];
        var parts = decodeURIComponent(path).split('/');
        for (var i = 0; i < parts.length; i++) {
            if (parts[i] === '..') {
                out.pop();
            } else if (parts[i] !== '' && parts[i] !== '.') {
                out.push(parts[i]);
            }
        }
        return out.join('/');
    }

    function withoutFragment(href) {
        var cut = href.indexOf('#');
        return cut < 0 ? href : href.substring(0, cut);
    }

    /** Reads META-INF/container.xml and the package document it names: the spine in order. */
    function loadPackage(done) {
        fetchText(rootUrl + 'META-INF/container.xml', function (containerText) {
            if (!containerText) {
                return;
            }
            var rootfile = byName(parseXml(containerText), 'rootfile')[0];
            var opfPath = rootfile.getAttribute('full-path');
            fetchText(rootUrl + opfPath, function (opfText) {
                if (!opfText) {
                    return;
                }
                var opf = parseXml(opfText);
                var hrefs = {};
                var items = byName(opf, 'item');
                for (var i = 0; i < items.length; i++) {
                    hrefs[items[i].getAttribute('id')] = items[i].getAttribute('href');
                }
                spine = [];
                var itemrefs = byName(opf, 'itemref');
                for (var j = 0; j < itemrefs.length; j++) {
                    var idref = itemrefs[j].getAttribute('idref');
                    spine.push({ idref: idref, href: normalize(hrefs[idref] || '') });
                }
                done();
            });
        });
    }

    function spineIndexOfIdref(idref) {
        for (var i = 0; i < spine.length; i++) {
            if (spine[i].idref === idref) {
                return i;
            }
        }
        return -1;
    }

    function spineIndexOfHref(href) {
        var path = normalize(withoutFragment(href));
        for (var i = 0; i < spine.length; i++) {
            if (spine[i].href === path) {
                return i;
            }
        }
        return -1;
    }

    function pageWidth() {
        return frame().clientWidth || window.innerWidth;
    }

    function frameDocument() {
        try {
            return frame().contentDocument;
        } catch (e) {
            return null;
        }
    }

    /** Columns of the frame's width, the font size of the settings. */
    function layout() {
        var doc = frameDocument();
        if (!doc || !doc.documentElement) {
            return;
        }
        var width = pageWidth();
        var height = frame().clientHeight || window.innerHeight;
        var gap = settings.columnGap || 0;
        var style = doc.documentElement.style;
        style.margin = '0';
        style.padding = '0 ' + gap + 'px';
        style.height = height + 'px';
        style.overflow = 'hidden';
        style.webkitColumnWidth = (width - 2 * gap) + 'px';
        style.columnWidth = (width - 2 * gap) + 'px';
        style.webkitColumnGap = (2 * gap) + 'px';
        style.columnGap = (2 * gap) + 'px';
        style.columnFill = 'auto';
        style.fontSize = (settings.fontSize || 100) + '%';
        if (doc.body) {
            doc.body.style.margin = '0';
        }
        pageCount = Math.max(1, Math.round(doc.documentElement.scrollWidth / width));
    }

    function showPage() {
        if (page >= pageCount) {
            page = pageCount - 1;
        }
        if (page < 0) {
            page = 0;
        }
        var win = frame().contentWindow;
        if (win) {
            win.scrollTo(page * pageWidth(), 0);
        }
        report();
    }

    function report() {
        if (!ui() || index < 0) {
            return;
        }
        ui().onPaginationChanged(JSON.stringify({
            openPages: [{
                idref: spine[index].idref,
                href: spine[index].href,
                spineItemIndex: index,
                spineItemPageIndex: page,
                spineItemPageCount: pageCount
            }]
        }));
    }

    function onFrameLoaded() {
        layout();
        page = pendingPage < 0 ? pageCount - 1 : pendingPage;
        if (pendingFragment) {
            var doc = frameDocument();
            var target = doc ? doc.getElementById(pendingFragment) : null;
            if (target) {
                var left = target.getBoundingClientRect().left + frame().contentWindow.pageXOffset;
                page = Math.floor(left / pageWidth());
            }
        }
        pendingFragment = null;
        showPage();
    }

    /** Shows the spine document i at page p (-1 its last page), at fragment if given. */
    function openDocument(i, p, fragment) {
        if (i < 0 || i >= spine.length) {
            return;
        }
        pendingPage = p;
        pendingFragment = fragment || null;
        if (i === index && frameDocument() && frameDocument().readyState === 'complete') {
            onFrameLoaded();
            return;
        }
        index = i;
        var element = frame();
        element.onload = onFrameLoaded;
        element.src = rootUrl + (packageDir === '/' ? '' : packageDir) + spine[i].href;
    }

    function openRequest(request) {
        if (!request) {
            openDocument(0, 0);
            return;
        }
        if (request.idref) {
            var i = spineIndexOfIdref(request.idref);
            openDocument(i < 0 ? 0 : i, parseInt(request.contentCFI, 10) || 0);
        } else if (request.contentRefUrl) {
            var source = request.sourceFileHref || '';
            var dir = source.substring(0, source.lastIndexOf('/') + 1);
            var target = dir + request.contentRefUrl;
            var cut = target.indexOf('#');
            var found = spineIndexOfHref(target);
            openDocument(found < 0 ? 0 : found, 0, cut < 0 ? null : target.substring(cut + 1));
        } else {
            openDocument(0, 0);
        }
    }

    return {
        openBook: function (data) {
            if (data.settings) {
                settings = data.settings;
            }
            var request = data.openPageRequest;
            if (rootUrl === data.rootUrl && spine.length > 0) {
                openRequest(request);
                return;
            }
            rootUrl = data.rootUrl;
            packageDir = data.basePath || '';
            index = -1;
            loadPackage(function () {
                openRequest(request);
            });
        },

        openPageLeft: function () {
            if (page > 0) {
                page--;
                showPage();
            } else if (index > 0) {
                openDocument(index - 1, -1);
            }
        },

        openPageRight: function () {
            if (page < pageCount - 1) {
                page++;
                showPage();
            } else if (index < spine.length - 1) {
                openDocument(index + 1, 0);
            }
        },

        bookmarkCurrentPage: function () {
            if (ui() && index >= 0) {
                ui().getBookmarkData(JSON.stringify({ idref: spine[index].idref, contentCFI: String(page) }));
            }
        },

        updateSettings: function (newSettings) {
            settings = newSettings;
            layout();
            showPage();
        }
    };
})();

window.addEventListener('load', function () {
    if (window.LauncherUI) {
        window.LauncherUI.onReaderInitialized();
    }
});
